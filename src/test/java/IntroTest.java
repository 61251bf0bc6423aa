import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class IntroTest {

    @Test
    public void theIntroLoadsThenShowsItsPagesAndTheInstructions() throws Exception {
        // 20 ms frames run all loading steps (about 50 frames) well before the intro's minimum time
        // of 3.2 s, while the loop still sleeps: with no delay at all it once stopped after one paint.
        MainCanvas.frameDelayMs = 20;
        Game.boot();
        MainCanvas.frameDelayMs = 100;
        assertEquals("[0, 1, 2, 24]", Game.introStates.toString());
        assertNotNull(GameDisplay.uiSprites);
        assertNotNull(GameDisplay.hudSprites);
        assertNotNull(GameDisplay.menuFont);
        assertNotNull(MainCanvas.spareImage);
        assertEquals(12, GameData.currentState);
    }
}
