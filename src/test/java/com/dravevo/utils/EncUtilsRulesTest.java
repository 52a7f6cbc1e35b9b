/*
 * Checks in both directions that EncUtils and Aes write and read the same Base64 text when both
 * are keyed from the same uuid, and that a different uuid or an empty input gives an empty string
 * from EncUtils while Aes.decrypt throws.
 */
package com.dravevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.dravevo.utils.encryption.Aes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Stored secrets: what EncUtils writes (login) Aes reads (password keeper), and only with the same uuid. */
@RunWith(RobolectricTestRunner.class)
public class EncUtilsRulesTest {

    @Test
    public void encUtilsAndAesReadEachOther() throws Exception {
        // The Base64 text EncUtils produces is decoded with Aes.decryptBASE64 and decrypted with a
        // key generated from the same uuid.
        String stored = EncUtils.encrypt("u1001", "exampledomain\\zhangsan".getBytes(StandardCharsets.UTF_8));
        assertEquals("exampledomain\\zhangsan",
                new String(Aes.decrypt(Aes.decryptBASE64(stored), Aes.generateKey("u1001")), StandardCharsets.UTF_8));
        String written = Aes.encryptBASE64(Aes.encrypt("密码123".getBytes(StandardCharsets.UTF_8), Aes.generateKey("u1001")));
        assertEquals("密码123", EncUtils.decrypt("u1001", written));
        assertNotEquals("123456", stored);
    }

    @Test
    public void anotherUuidReadsNothing() throws Exception {
        String stored = EncUtils.encrypt("u1001", "123456".getBytes(StandardCharsets.UTF_8));
        // EncUtils.decrypt reports both a wrong uuid and an empty input as an empty string rather
        // than throwing.
        assertEquals("", EncUtils.decrypt("u1002", stored));
        assertEquals("", EncUtils.decrypt("u1001", ""));
        try {
            // Called directly, Aes throws on a key from another uuid; the catch accepts any
            // Exception as the expected outcome.
            Aes.decrypt(Aes.decryptBASE64(stored), Aes.generateKey("u1002"));
            fail("decrypted with another key");
        } catch (Exception expected) {
        }
    }
}
