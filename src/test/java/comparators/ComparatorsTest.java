/*
 * Checks that NaturalOrderComparator.INSTANCE sorts strings ascending, that its reversed() sorts
 * them descending, and that reversing twice gives back the identical singleton, not a wrapper
 * around it.
 */
package comparators;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class ComparatorsTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void naturalSortsAscendingAndItsReverseDescending() {
        List list = new ArrayList<>(Arrays.asList("b", "c", "a"));
        Comparator natural = NaturalOrderComparator.INSTANCE;
        list.sort(natural);
        assertEquals(Arrays.asList("a", "b", "c"), list);
        list.sort(natural.reversed());
        assertEquals(Arrays.asList("c", "b", "a"), list);
        assertSame(natural, natural.reversed().reversed());
    }
}
