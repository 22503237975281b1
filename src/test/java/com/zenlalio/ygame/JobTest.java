package com.zenlalio.ygame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Starts MainActivity as Android does and reads the game's side from the Unity stand-in's lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Host host;

    @Before
    public void start() throws Exception {
        System.setOut(new PrintStream(printed, true));
        host = new Host();
    }

    @After
    public void restore() {
        System.setOut(console);
    }

    /** The last answer that reached the game, read by MainActivity's own parser; "type" is its type. */
    Hashtable<String, String> answer() {
        String[] lines = printed.toString().split("\n");
        String msg = lines[lines.length - 1].replace("UnitySendMessage AndroidAgent ReceiveMsg ", "");
        Hashtable<String, String> dict = host.main.StringToDict(msg.substring(msg.indexOf("char#") + 5));
        dict.put("type", msg.substring(0, msg.indexOf("char#")));
        return dict;
    }
}
