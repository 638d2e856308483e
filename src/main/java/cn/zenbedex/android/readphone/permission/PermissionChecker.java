/*
 * Checks whether this process holds a permission whose name comes from a private string decoder,
 * and compares the device API level with a value the caller passes.
 */
package cn.zenbedex.android.readphone.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionChecker {

	static {
		decryptString("", 63);
		decryptString("", 9);
	}

	public static boolean hasPermission(Context context) {
        String permission = decryptString("", 60);
        // Passing this process's own pid and uid makes this a check of its own grant.
        return context.checkPermission(permission,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

	public static boolean isMarshmallowOrLater(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
	}
	
	private static String decryptString(String string, int key) {
		try {
			// Only the key's low byte is used, so a key of 300 acts as 44.
			int k = (byte)key;
			// Decode character pairs into bytes
			int keyLength = string.length() / 2;
			char[] encryptedByteArray = string.toCharArray();
			byte[] secureKey = new byte[keyLength];
			for (int i = 0; i < keyLength; i++)
				secureKey[i] = (byte)("".indexOf(encryptedByteArray[i*2]) << 4 | "".indexOf(encryptedByteArray[i*2+1]));
			
			// Decrypt string
			secureKey[0] ^= 21;
			byte oldRand = secureKey[0];
			// Each later byte is XORed with the key and the previous byte after it was decoded, so
			// the bytes must be decoded in order.
			for (int i = 1; i < keyLength; i++) {
				secureKey[i] ^= oldRand ^ k;
				oldRand = secureKey[i];
			}
			
			return new String(secureKey, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
}
