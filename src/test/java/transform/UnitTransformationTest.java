/*
 * Checks that UnitTransformation returns the very resource it is given and writes nothing into the
 * disk cache key: its digest must equal the SHA-256 of empty input from a fresh digest.
 */
package transform;

import static org.junit.Assert.*;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.security.MessageDigest;

import org.junit.Test;

public class UnitTransformationTest {
    @Test
    public void resourceComesBackUnchangedAndTheKeyGetsNoBytes() throws Exception {
        Resource<String> resource = new SimpleResource<>("frame");
        assertSame(resource, UnitTransformation.INSTANCE.transform(null, resource, 10, 10));
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        UnitTransformation.INSTANCE.updateDiskCacheKey(digest);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest());
    }
}
