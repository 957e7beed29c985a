package jp.co.velralio.advop.scanner.fragment;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The check a typed mail address passes before it is added as a destination.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressFromMailDirectFragmentTest {

    /** An address is taken; an empty one, or one with a stray dot, space or second "@", is refused. */
    @Test
    public void typedAddressIsChecked() throws Exception {
        // isMailFormat is private and is reached by reflection. Renaming it or changing its
        // parameter breaks this test at run time.
        Method isMailFormat = AddressFromMailDirectFragment.class.getDeclaredMethod("isMailFormat", String.class);
        isMailFormat.setAccessible(true);
        AddressFromMailDirectFragment fragment = new AddressFromMailDirectFragment();
        assertEquals(true, isMailFormat.invoke(fragment, "first.last+scan@example.com"));
        for (String refused : new String[] {"", "a..b@example.com", ".a@example.com", "a@example.com.",
                "a.@example.com", "a@.example.com", "a b@example.com", "a@b@example.com"}) {
            // The refused address is the assertion message, so a failure names the address that
            // was taken.
            assertEquals(refused, false, isMailFormat.invoke(fragment, refused));
        }
    }
}
