/*
 * Inflates each layout file found in the resource folder, looked up by name in the generated
 * layout class and themed with the app theme. A runtime failure is rethrown as an assertion that
 * names the layout.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;

import java.io.File;

/** Every layout of the app inflates with the view classes it names. */
public class LayoutsTest extends AppTestBase {

    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper themed = new ContextThemeWrapper(context(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                int id = R.layout.class.getField(name).getInt(null);
                // Inflating with a parent but without attaching lets the root's layout parameters
                // apply without adding the view to the frame.
                assertNotNull(inflater.inflate(id, new FrameLayout(themed), false));
            } catch (RuntimeException e) {
                throw new AssertionError(name, e);
            }
        }
    }
}
