/*
 * Stand-in for outside code that can't be had: the launcher calls this hook at the end of its
 * onCreate, and nothing in the app uses what it does. This stand-in lets the call run and does
 * nothing.
 */
package poc.cnt;

import android.app.Activity;

public class xmj {
    public static void hwnda(Activity activity) {
    }
}
