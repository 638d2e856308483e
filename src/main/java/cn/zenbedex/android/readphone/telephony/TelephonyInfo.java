/*
 * Builds a map of carrier details (network country, operator name and code, SIM operator name,
 * phone type, network type and device software version) for up to two SIM slots. getTelephonyInfo
 * tries three reflective sources in turn: a class loaded by name with a Context constructor, the
 * TelephonyManager itself on dual-SIM devices, then a system service or a static accessor. When
 * none yields data it falls back to plain single-SIM TelephonyManager calls. getReflectedInfo
 * reads slot 0 and slot 1 through invokeStringMethod and joins each pair with joinValues. Single
 * TelephonyManager results are memoised in the static cache under featureKeys until clearCache
 * runs.
 */
package cn.zenbedex.android.readphone.telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.zenbedex.android.readphone.permission.PermissionChecker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TelephonyInfo
{
    static {
        decode("", 44);
        decode("", 58);
    }

    /**
     * 获取sim卡的状态、网络运营商名称、运营商编号
     */
    //缓存的key.
    private static String[] featureKeys = {
            decode("", 49),
            decode("", 12),
            decode("", 2),
            decode("", 21),
            decode("", 93),
            decode("", 83),
            decode("", 72),
            decode("", 66),
            decode("", 97),
            decode("", 84),
            decode("", 26),
            decode("", 92),
            decode("", 24)};

    //获取缓存map
    private static HashMap cache = new HashMap();

    //set when a reflected call succeeds
    private static boolean reflectedCallSucceeded;

    //结果map的key.
    private static String[] mapKeys = {
            decode("", 7),
            decode("", 119),
            decode("", 120),
            decode("", 105),
            decode("", 93),
            decode("", 23),
            decode("", 3),
            decode("", 126),
            decode("", 100),
            decode("", 118),
            decode("", 3),
            decode("", 28),
            decode("", 36),
            decode("", 85),
            decode("", 47),
            decode("", 58),
    };

    /**
     * Loads the SimInfo from the ContentResolver
     */
    private static SimInfo querySimInfo(final int slotIndex, final Context context) {
        // Queries the telephony content provider for one slot, with the slot index as the single
        // selection argument, and reads only the first row.
        Uri URI_TELEPHONY = Uri.parse(decode("", 17));
        Cursor c = null;
        try {
            //获取Sim卡信息
            ContentResolver cr = context.getContentResolver();
            c = cr.query(URI_TELEPHONY, new String[]{
                            decode("", 28),
                            decode("", 85),
                            decode("", 111),
                            decode("", 35),
                            decode("", 67)}, decode("", 28),
                    new String[]{String.valueOf(slotIndex)},
                    null);

            // A null cursor, an empty result or any exception (swallowed by the catch) all fall
            // through to return null.
            if (c != null) {
                if (c.moveToFirst()) {
                    int id = c.getInt(c.getColumnIndex(decode("", 6)));
                    String operatorName = c.getString(c.getColumnIndex(decode("", 61)));
                    int mcc = c.getInt(c.getColumnIndex(decode("", 86)));
                    int mnc = c.getInt(c.getColumnIndex(decode("", 82)));

                    // The operator code is the MCC followed by the MNC. The MNC is formatted with
                    // a fixed pattern under Locale.US, so its digits do not depend on the device
                    // locale.
                    String networkOperator = String.valueOf(mcc) + String.format(
                            Locale.US,decode("", 34),mnc);
                    // A row with a zero or negative id counts as no SIM and yields null.
                    if (id > 0) {
                        return new SimInfo(id, null, operatorName, networkOperator);
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            // The cursor is closed on every path, including the early return and a caught
            // exception.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * The Sim info data holder
     */
    public static final class SimInfo {
        /**
         * MCC plus MNC text built in querySimInfo.
         */
        String operatorCode;
        String operatorName;
        /**
         * Provider row id; getReflectedInfo passes it as the slot argument to the reflected
         * per-slot calls.
         */
        int simId;

        public SimInfo(final int simId, final String countryIso, final String operatorName, final String operatorCode) {
            this.simId = simId;
            this.operatorName = operatorName;
            this.operatorCode = operatorCode;
        }
    }

    /**
     * Static method to retrieve the telephony info map
     */
    public static Map getTelephonyInfo(Context context,final TelephonyManager tm) {

        Map map = new HashMap();

        // Records which source filled map: 0 none yet, 1 the class loaded by name, 2
        // TelephonyManager itself, 3 the system service class. Each later step runs only while it
        // is still 0.
        int method = 0;

        // 1. try to use different method to retrieve the reflected information

        try {
            // A failure to load the class, find its Context constructor or create the instance
            // drops to the next source.
            Class<?> telephonyManagerExClass = Class.forName(decode("", 97));
            Constructor constructor = telephonyManagerExClass.getConstructor(Context.class);
            Object managerInstance = constructor.newInstance(context);
            Map<String, String> data = getReflectedInfo(context, tm, managerInstance, telephonyManagerExClass);
            // An empty result means no reflected call on this instance completed, so the next
            // source is tried.
            if (data.size() > 0) {
                map = data;
                method = 1;
            }
        } catch (Exception e) {
            method = 0;
        }


        // getPhoneCount was added in API 23, and this path is guarded by isMarshmallowOrLater. The
        // count is cached under featureKeys[0] and unboxed, so the provider must return an
        // Integer.
        if (method == 0 && PermissionChecker.isMarshmallowOrLater(Build.VERSION_CODES.M)) {
            final int phoneCount = (Integer) TelephonyInfo.getCachedValue(featureKeys[0],
                    new ValueProvider() {
                        @Override
                        public final Object provide() {
                            return tm.getPhoneCount();
                        }
                    });
            // A single-SIM device skips this source and leaves method at 0.
            if (phoneCount >= 2) {
                // Here TelephonyManager is both the instance and the class searched for per-slot
                // methods.
                Map<String, String> data = getReflectedInfo(context, tm, tm, tm.getClass());
                if (data.size() > 0) {
                    map = data;
                    method = 2;
                }
            }
        }
        if (method == 0) {
            try {
                // Only ClassNotFoundException is caught in this block; other exceptions propagate
                // to the caller.
                Class<?> clazz = Class.forName(decode("", 50));
                Object service = context.getSystemService(decode("", 95));
                // When getSystemService returns null for that name, a static no-argument accessor
                // on the same class is invoked instead.
                if (service == null) {
                    service = invokeNoArgMethod(null, clazz, decode("", 68));
                }

                Map<String, String> data = getReflectedInfo(context, tm, service, clazz);
                if (data.size() > 0) {
                    map = data;
                    method = 3;
                }
            } catch (ClassNotFoundException e) {
            }
        }

        // 2. back to standard android API
        if (method == 0) {
            // None of the three sources produced data, so the map is replaced with single-SIM
            // values from the standard API.
            map = getFallbackInfo(context, tm);
        }

        String deviceSoftwareVersion = "";
        // The software version is read only when hasPermission passes. Without it, or if the call
        // throws, an empty string is stored.
        if (PermissionChecker.hasPermission(context)) {
            try {

                //Android应用中的 getDeviceSoftwareVersion()
                deviceSoftwareVersion = tm.getDeviceSoftwareVersion();
            } catch (Throwable e) {
            }
        }

        // This entry is written whichever source filled the map.
        map.put(mapKeys[15], deviceSoftwareVersion);
        return map;
    }

    /**
     * just fallback implementation, try to use the standard API.
     */
    private static Map getFallbackInfo(Context context, final TelephonyManager tm) {
        Map map = new HashMap();
        // A slot 0 row from the provider takes precedence over TelephonyManager for operator name
        // and code.
        final SimInfo simInfo = TelephonyInfo.querySimInfo(0, context);
        // The country ISO always comes from tm's network country, either cached under
        // featureKeys[4] or read fresh.
        String countryIso = (String) getCachedValue(featureKeys[4], new ValueProvider() {
            @Override
            public Object provide() {
                return tm.getNetworkCountryIso();
            }
        });
        map.put(mapKeys[6], countryIso);
        String operatorName = "";
        String operatorCode = "";
        if (simInfo != null) {
            operatorName = simInfo.operatorName;
            operatorCode = simInfo.operatorCode;
        } else {
            operatorName = (String) getCachedValue(featureKeys[5], new ValueProvider() {
                @Override
                public Object provide() {
                    return tm.getNetworkOperatorName();
                }
            });
            operatorCode = (String) getCachedValue(featureKeys[6], new ValueProvider() {
                @Override
                public Object provide() {
                    return tm.getNetworkOperator();
                }
            });
        }
        map.put(mapKeys[7], operatorName);
        map.put(mapKeys[8], operatorCode);

        //获取Sim的名称
        String simOperatorName = "";
        // The SIM operator name is read only when the SIM state is READY; otherwise the entry is
        // an empty string.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simOperatorName = (String) getCachedValue(featureKeys[7], new ValueProvider() {
                @Override
                public Object provide() {
                    return tm.getSimOperatorName();
                }
            });
        }
        map.put(mapKeys[9], simOperatorName);

        int phoneType = (Integer) getCachedValue(featureKeys[8], new ValueProvider() {
            @Override
            public Object provide() {
                return tm.getPhoneType();
            }
        });

        try {
            Class<?> c = Class.forName(decode("", 114));
            Method m = c.getDeclaredMethod(decode("", 17),int.class,
                    Object.class);
            m.invoke(c, 46, new Object[]{phoneType});
        } catch (Throwable ignored) {
        }

        // Fallback values are single values, not slot pairs joined by joinValues as on the
        // reflected path.
        map.put(mapKeys[10], phoneType + "");

        String networkType = "";
        // Without permission the network type entry is an empty string. With it, a getNetworkType
        // call that throws is recorded as 0.
        if (PermissionChecker.hasPermission(context)) {
            networkType = String.valueOf(getCachedValue(featureKeys[9], new ValueProvider() {
                public Object provide() {
                    int networkType = 0;
                    try {
                        networkType = tm.getNetworkType();
                    } catch (Throwable e) {
                    }
                    return networkType;
                }
            }));
        }
        map.put(mapKeys[11], networkType);

        return map;
    }

    /**
     * The method retrieves the country, operator names and codes, phone type and network type of both sim slots through the reflect API.
     *
     * @return the data map, empty when no reflected call succeeds
     */
    private static Map getReflectedInfo(final Context context, final TelephonyManager tm, final Object instance, final Class<?> clazz) {
        Map map = new HashMap();
        // Reset before probing this instance. invokeStringMethod sets it on any successful invoke,
        // and the final return depends on it.
        reflectedCallSucceeded = false;
        if (decode("", 105).equals(clazz.getName())) {
            if (PermissionChecker.isMarshmallowOrLater(Build.VERSION_CODES.M)) {
            }
        }

        // Both slots are looked up in the provider. When a row is found, its id replaces the
        // default slot argument of 0 or 1 below.
        final SimInfo simInfo0 = TelephonyInfo.querySimInfo(0, context);
        final SimInfo simInfo1 = TelephonyInfo.querySimInfo(1, context);

        /*获取两张卡的id*/
        int sim0Id = 0;
        if (simInfo0 != null) {
            sim0Id = simInfo0.simId;
        }

        int sim1Id = 1;
        if (simInfo1 != null) {
            sim1Id = simInfo1.simId;
        }

        //reflect
        String sim0Country = invokeStringMethod(instance, clazz, mapKeys[6], new Class[]{int.class}, sim0Id);
        // When slot 0's reflected country equals a fixed marker or is empty, tm's network country
        // (featureKeys[4]) is used instead.
        if (decode("", 10).equals(sim0Country) || "".equals(sim0Country)
                ) {
            sim0Country = (String) getCachedValue(featureKeys[4], new ValueProvider() {
                @Override
                public Object provide() {
                    return tm.getNetworkCountryIso();
                }
            });
        }
        // Slot 1 values get no TelephonyManager fallback; a null or empty slot 1 value is later
        // replaced by joinValues' placeholder.
        String sim1Country = invokeStringMethod(instance, clazz, mapKeys[6], new Class[]{int.class}, sim1Id);
        // mapKeys[6] to mapKeys[11] serve both as the reflected method names and as the result
        // keys, so the same entry names the call above and the key stored here.
        map.put(mapKeys[6], joinValues(sim0Country, sim1Country));

        // Provider data for slot 0 is preferred; reflection is used only when no slot 0 row was
        // found.
        String sim0Operator = decode("", 51);
        if (simInfo0 != null) {
            sim0Operator = simInfo0.operatorName;
        } else {
            //如果没有Sim卡的信息,使用反射获取
            sim0Operator = invokeStringMethod(instance, clazz, mapKeys[7], new Class[]{int.class}, sim0Id);
        }

        // A fixed marker value is swapped for tm's network operator name, cached under
        // featureKeys[5].
        if (decode("", 55).equals(sim0Operator)
                ) {
            sim0Operator = (String) getCachedValue(featureKeys[5], new ValueProvider() {
                @Override
                public Object provide() {
                    return tm.getNetworkOperatorName();
                }
            });
        }

        // The slot 1 operator name comes only from the provider and stays empty when no slot 1 row
        // exists.
        String sim1Operator = "";
        if (simInfo1 != null) {
            sim1Operator = simInfo1.operatorName;
        }
        map.put(mapKeys[7], joinValues(sim0Operator, sim1Operator));

        String sim0Code = decode("", 64);
        if (simInfo0 != null) {
            sim0Code = simInfo0.operatorCode;
        } else {
            sim0Code = invokeStringMethod(instance, clazz, mapKeys[8], new Class[]{int.class}, sim0Id);
        }

        // A fixed marker code is swapped for tm's network operator code, cached under
        // featureKeys[6].
        if (decode("", 76).equals(sim0Code)) {
            sim0Code = (String) getCachedValue(featureKeys[6], new ValueProvider() {
                @Override
                public Object provide() {
                    return tm.getNetworkOperator();
                }
            });
        }

        String sim1Code = "";
        if (simInfo1 != null) {
            sim1Code = simInfo1.operatorCode;
        }

        map.put(mapKeys[8], joinValues(sim0Code, sim1Code));

        // The SIM operator name is queried with the literal slots 0 and 1, not the provider row
        // ids used for the other fields.
        String sim0SimOperatorName = invokeStringMethod(instance, clazz, mapKeys[9], new Class[]{int.class}, 0);
        if (decode("", 98).equals(sim0SimOperatorName)
                ) {
            sim0SimOperatorName = (String) getCachedValue(featureKeys[7], new ValueProvider() {
                @Override
                public Object provide() {
                    return tm.getSimOperatorName();
                }
            });
        }

        String sim1SimOperatorName = invokeStringMethod(instance, clazz, mapKeys[9], new Class[]{int.class}, 1);
        map.put(mapKeys[9], joinValues(sim0SimOperatorName, sim1SimOperatorName));

        // A fixed marker phone type for slot 0 is replaced by tm's phone type as text, cached
        // under featureKeys[8].
        String sim0Type = invokeStringMethod(instance, clazz, mapKeys[10], new Class[]{int.class}, sim0Id);
        if (decode("", 20).equals(sim0Type)
                ) {
            sim0Type = "" + getCachedValue(featureKeys[8], new ValueProvider() {
                @Override
                public Object provide() {
                    return tm.getPhoneType();
                }
            });
        }

        String sim1Type = invokeStringMethod(instance, clazz, mapKeys[10], new Class[]{int.class}, sim1Id);
        map.put(mapKeys[10], joinValues(sim0Type, sim1Type));

        String sim0NetworkType = "";
        String sim1NetworkType = "";
        // Network types are read only with permission. Otherwise both halves stay empty and
        // joinValues substitutes placeholders.
        if (PermissionChecker.hasPermission(context)) {
            sim0NetworkType = invokeStringMethod(instance, clazz, mapKeys[11], new Class[]{int.class}, sim0Id);

            if (decode("", 63).equals(sim0NetworkType)
                    ) {
                // The cached Integer is turned into text by concatenation, so a getNetworkType
                // call that throws yields "0".
                sim0NetworkType = getCachedValue(featureKeys[9], new ValueProvider() {
                    private Integer networkType() {
                        int networkType = 0;
                        try {
                            networkType = tm.getNetworkType();
                        } catch (Throwable ignored) {
                        }
                        return networkType;
                    }

                    @Override
                    public Object provide() {
                        return networkType();
                    }


                }) + "";
            }

            sim1NetworkType = invokeStringMethod(instance, clazz, mapKeys[11], new Class[]{int.class}, sim1Id);
        }

        map.put(mapKeys[11], joinValues(sim0NetworkType, sim1NetworkType));

        // An empty map when nothing was invoked lets getTelephonyInfo treat this source as
        // unavailable, even though TelephonyManager fallbacks may have filled map.
        return reflectedCallSucceeded ? map : new HashMap();
    }

    private static Object invokeNoArgMethod(final Object instance, final Class<?> clazz, final String methodName) {
        try {
            // getDeclaredMethod finds only methods declared directly on clazz, not inherited ones.
            Method method = clazz.getDeclaredMethod(methodName);
            // The receiver is null, so only a static method can succeed; any failure returns null.
            return method.invoke(null);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * This method will get data by specific method name and arguments types
     */
    private static String invokeStringMethod(final Object instance, final Class<?> clazz, final String methodName, final Class[] types, final Object... args) {
        try {
            // The method must be declared on clazz itself with exactly these parameter types;
            // otherwise NoSuchMethodException lands in the catch.
            Method method = clazz.getDeclaredMethod(methodName, types);
            Object result = method.invoke(instance, args);
            // Set before the result is inspected, so a null return still counts as a successful
            // reflected call.
            reflectedCallSucceeded = true;

            // A null result returns a fixed marker string and an exception returns another decode
            // result, while an empty result stays empty. Callers compare slot 0 values against
            // such markers.
            if (result == null) {
                return decode("", 0);
            }

            if (result.toString().isEmpty()) {
                return "";
            }

            return result.toString();

        } catch (Throwable e) {
            return decode("", 18);
        }
    }

    private static String joinValues(final String value0, final String value1) {

        String v0 = value0;

        // A null or empty half is replaced by a fixed placeholder, so each joined value has a slot
        // 0 part, a fixed separator and a slot 1 part, in that order.
        if (value0 == null || "".equals(value0)) {
            v0 = decode("", 8);
        }

        String v1 = value1;
        if (value1 == null || "".equals(value1)) {
            v1 = decode("", 104);
        }


        return v0 + decode("", 117) + v1;
    }

    /**
     * This method will get cached info
     */
    private static Object getCachedValue(final String key, final ValueProvider provider) {
        // Once a value is stored it is returned without calling the provider again.
        if (cache.containsKey(key) && !TextUtils.isEmpty(key)) {
            return cache.get(key);
        }
        Object value = provider.provide();
        // Null is never stored, so a provider that returns null is called again on every lookup.
        if (value != null) {
            cache.put(key, value);
        }
        return value;
    }

    /**
     * just clean the cache
     */
    public static void clearCache() {
        // Only cached values are cleared; featureKeys, mapKeys and reflectedCallSucceeded are left
        // as they are.
        cache.clear();
    }

    // 解码混淆的字符串
    private static String decode(String encoded, int key) {
        try {
            // Two characters make one byte, so an odd final character is ignored; for example, 7
            // characters give 3 bytes.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int charIndex = index << 1;
                // Each byte is built from the positions of its two characters in a fixed lookup
                // string, with the first as the high nibble.
                bytes[index] = (byte) ("".indexOf(chars[charIndex]) << 4 | "".indexOf(chars[charIndex + 1]));
            }
            byte mask = (byte) (key ^ 0x36);
            // An input shorter than two characters gives a zero-length array, so this line throws
            // and the catch returns an empty string.
            bytes[0] ^= 0x34;
            byte previous = bytes[0];
            for (int index = 1; index < length; index++) {
                // The chain runs left to right. For example, key 44 gives mask 44 ^ 0x36 = 0x1A,
                // and each byte is XORed with that mask and the previously decoded byte.
                bytes[index] = (byte) (bytes[index] ^ previous ^ mask);
                previous = bytes[index];
            }
            // The charset name is also a fixed string; an unsupported name throws, and the catch
            // prints the trace and returns "".
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The value provider interface
     */
    interface ValueProvider {
        /**
         * Called only on a cache miss. Each implementation here wraps a single TelephonyManager
         * call.
         */
        Object provide();
    }


}
