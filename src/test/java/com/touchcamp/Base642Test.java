package com.touchcamp;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;
import unnamed.Base642;

/** J29: the Base64 encoder carried in unnamed pads like the JDK's encoder for every tail length. */
public class Base642Test {
    @Test
    public void encodesLikeTheJdkForEveryPaddingLength() {
        for (String s : new String[] {"", "f", "fo", "foo", "foob", "fooba", "foobar"}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            assertEquals(s, Base64.getEncoder().encodeToString(b), new String(Base642.encode(b)));
        }
    }
}
