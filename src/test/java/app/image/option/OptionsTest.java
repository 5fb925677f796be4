/*
 * Checks that the app's image options hold per-option defaults, compare as equal maps, and feed a
 * disk cache digest that is byte for byte the same as Glide's own Options built with the same keys
 * and values.
 */
package app.image.option;

import static org.junit.Assert.*;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    @Test
    public void optionsAnswerDefaultsCompareByValuesAndDigestLikeGlides() throws Exception {
        Option format = Option.memorize("jpeg", "app.format");
        Option<Integer> quality = new Option<>("app.quality", 90, (key, value, digest) -> {
            digest.update(key);
            digest.update(value.byteValue());
        });
        Options options = new Options();
        // Nothing has been put for the format option yet, so get falls back to its default.
        assertEquals("jpeg", options.get(format));
        options.values.put(quality, 80);
        options.values.put(format, "png");
        assertEquals(Integer.valueOf(80), options.get(quality));
        Options same = new Options();
        // A separate option with the same key but a null default is expected to make an equal map
        // with the same pair of values, and an equal hash.
        same.values.put(Option.memorize(null, "app.format"), "png");
        same.values.put(quality, 80);
        assertEquals(options, same);
        assertEquals(options.hashCode(), same.hashCode());

        com.bumptech.glide.load.Options glide = new com.bumptech.glide.load.Options();
        glide.set(com.bumptech.glide.load.Option.memory("app.format", "jpeg"), "png");
        glide.set(com.bumptech.glide.load.Option.<Integer>disk("app.quality", 90, (key, value, digest) -> {
            digest.update(key);
            digest.update(value.byteValue());
        }), 80);
        MessageDigest ours = MessageDigest.getInstance("SHA-256");
        MessageDigest theirs = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(ours);
        glide.updateDiskCacheKey(theirs);
        // Both sides hold one memory option and one disk option whose updater writes the key and
        // the value's low byte, so equal SHA-256 output means the same bytes went in.
        assertArrayEquals(theirs.digest(), ours.digest());
    }
}
