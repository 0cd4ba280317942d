import com.quatera.school.constant.Constants;
import com.quatera.school.logic.CryptoUtil;
import com.quatera.school.logic.ZlibUtils;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Builds defaultuser/greg.bin, the built-in friend's farm, from its plain JSON
 * ({coreData, userData, tiles}) the way SocialDataManager.createDefaultGameData reads it back:
 * zlib, then AES-CFB with Constants.GREG. Usage: GregBin &lt;greg.json&gt; &lt;greg.bin&gt;.
 */
public class GregBin {
	public static void main(String[] args) throws Exception {
		byte[] json = Files.readAllBytes(Paths.get(args[0]));
		byte[] bin = CryptoUtil.encryptByAesCfbNoPadding(ZlibUtils.deflate(json), Constants.GREG);
		Files.write(Paths.get(args[1]), bin);
	}
}
