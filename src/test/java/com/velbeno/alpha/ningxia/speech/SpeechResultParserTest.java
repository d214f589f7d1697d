/*
 * Checks that SpeechResultParser.parseWords takes the first "w" of each "cw" list in "ws" and
 * joins them: 天气 and 预报 give 天气预报, and 田七 is dropped.
 */
package com.velbeno.alpha.ningxia.speech;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechResultParserTest {

    @Test
    public void dictationJoinsTheFirstCandidateOfEachWord() {
        String json = "{\"ws\":[{\"cw\":[{\"w\":\"天气\"},{\"w\":\"田七\"}]},{\"cw\":[{\"w\":\"预报\"}]}]}";
        assertEquals("天气预报", SpeechResultParser.parseWords(json));
    }
}
