/*
 * Plays the card game under Robolectric: a test sets hands and the top card directly, sends keys,
 * and then checks the GameController statics. Each test starts a fresh GloftUNOG and waits for
 * state 4, the state turn() sets for seat 0. end destroys the activity and restores the rule
 * statics that tests change. until moves the game on by idling the main looper and drawing the
 * window into a bitmap.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import phone.AppRunner;

/** The card game as GloftUNOG starts it; cards are written type * 10 + colour (51 = red 5, 130 = wild). */
@RunWith(AppRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameControllerTest {
    ActivityController<GloftUNOG> ac;
    Bitmap screen;
    /**
     * Milliseconds slept between polls in until.
     */
    int pause = 1;

    @Before
    public void start() throws Exception {
        screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        ac = Robolectric.buildActivity(GloftUNOG.class).setup();
        until(() -> GameController.gameState == 4);
    }

    @After
    public void end() {
        ac.destroy();
        GameController.playerCount = 4;
        GameController.stackDrawCards = GameController.wildDrawFourAlwaysAllowed = false;
    }

    /**
     * Polls up to 500 times. Each poll runs pending main-thread work and draws the decor view into
     * screen. The final assert makes a stalled game fail instead of hang.
     */
    void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            ac.get().getWindow().getDecorView().draw(new Canvas(screen));
            Thread.sleep(pause);
        }
        assertTrue(done.getAsBoolean());
    }

    void key(int code) throws Exception {
        ac.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ac.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Waits for the frame count to grow, so at least one frame runs after the key before the
        // caller checks.
        int frame = GLLib.frameCount;
        until(() -> GLLib.frameCount > frame);
    }

    /**
     * Replaces the seat's row with a new CellList holding exactly these cards, keeping the old
     * zone and owner. Code 94 appends type 9, colour 4. reindex runs once, after all appends.
     */
    static AiController hand(int seat, int... cards) {
        AiController p = GameController.players[seat];
        CellList row = new CellList();
        row.zone = p.cardRow.zone;
        row.owner = p;
        for (int c : cards) {
            row.append(c / 10, c % 10);
        }
        row.reindex();
        p.cardRow = row;
        return p;
    }

    /**
     * Makes top the discard top via onCardPlayed, gives seat the turn, and lets activate mark its
     * playable cards. It then sets state 4 for seat 0, or 1 for an AI seat.
     */
    static void turn(int seat, int top) {
        GameController.onCardPlayed(top / 10, top % 10);
        GameController.currentPlayer = seat;
        GameController.players[seat].activate();
        GameController.setState(seat == 0 ? 4 : 1, 1, false);
    }

    @Test
    public void roundIsDealtAndTurnPassesThroughAi() throws Exception {
        for (AiController p : GameController.players) {
            assertEquals(7, p.cardRow.size);
        }
        // Four seats of seven cards plus one turned-up card leave 108 - 28 - 1 = 79 in the draw
        // pile.
        assertEquals(108 - 28 - 1, GameController.drawPile.size);
        // 71 is the only card matching top 31 (both colour 1), so the AI must play it and pass the
        // turn to seat 2.
        GridCell seven = hand(1, 71, 23, 94).cardRow.head;
        turn(1, 31);
        until(() -> GameController.currentPlayer == 2);
        assertSame(seven, GameController.discardPile.tail);
        assertEquals(2, GameController.players[1].cardRow.size);
    }

    @Test
    public void humanPlayMovesCardToPileAndTurnOn() throws Exception {
        AiController p = hand(0, 51, 23, 94);
        turn(0, 31);
        // The centre key plays the head card 51, which matches 31 by colour; the top type becomes
        // 5.
        GridCell five = p.cardRow.head;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(five, GameController.discardPile.tail);
        assertEquals(2, p.cardRow.size);
        until(() -> GameController.currentPlayer == 1);
        assertEquals(5, GameController.topType);
    }

    @Test
    public void illegalCardIsRefused() throws Exception {
        AiController p = hand(0, 51, 23, 94);
        turn(0, 31);
        // Card 94 matches neither type 3 nor colour 1, so the hand and the state stay as they
        // were.
        p.cursor = 2;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, p.cardRow.size);
        assertEquals(4, GameController.gameState);
    }

    @Test
    public void drawTwoMakesNextSeatDrawAndSkipsIt() throws Exception {
        hand(0, 121, 23, 94);
        turn(0, 31);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> GameController.currentPlayer == 2);
        // Seat 1 goes from 7 to 9 cards and loses its turn.
        assertEquals(9, GameController.players[1].cardRow.size);
    }

    @Test
    public void reverseWithTwoPlayersGivesTheTurnBack() throws Exception {
        // With two seats, a reverse sets direction to -1 and the turn comes back to seat 0 without
        // seat 1 drawing.
        GameController.playerCount = 2;
        GameController.newRound();
        until(() -> GameController.gameState == 4);
        hand(0, 101, 23, 94);
        turn(0, 31);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> GameController.topType == 10 && GameController.gameState == 4);
        assertEquals(0, GameController.currentPlayer);
        assertEquals(-1, GameController.direction);
        assertEquals(7, GameController.players[1].cardRow.size);
    }

    @Test
    public void wildTakesTheChosenColour() throws Exception {
        hand(0, 130, 51, 94);
        turn(0, 31);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // State 5 is the colour choice; the colour under the cursor when the choice is confirmed
        // must become the top colour.
        assertEquals(5, GameController.gameState);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        int colour = GameController.chosenColor;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> GameController.topType == 13);
        assertEquals(colour, GameController.topColor);
    }

    @Test
    public void wildDrawFourOnlyWithoutTheTopColourUnlessAllowed() {
        AiController p = hand(0, 140, 51, 94);
        turn(0, 31);
        // Holding 51, which matches top colour 1, leaves 140 unplayable (state 0). With the rule
        // on, activate recomputes and marks it state 1.
        assertEquals(0, p.cardRow.head.state);
        GameController.wildDrawFourAlwaysAllowed = true;
        p.activate();
        assertEquals(1, p.cardRow.head.state);
    }

    @Test
    public void stackedDrawTwosFallOnTheSeatThatCannotAnswer() throws Exception {
        GameController.stackDrawCards = true;
        hand(0, 121, 23, 94);
        hand(1, 122, 94, 34);
        hand(2, 23, 94, 34);
        // Seat 1 answers with 122. Seat 2 cannot answer, so it takes both penalties, going from 3
        // to 7 cards, and is skipped; the penalty then resets to 0.
        turn(0, 31);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> GameController.currentPlayer == 3);
        assertEquals(2, GameController.players[1].cardRow.size);
        assertEquals(7, GameController.players[2].cardRow.size);
        assertEquals(0, GameController.drawPenalty);
    }

    @Test
    public void emptyDrawPileIsRefilledFromTheDiscards() throws Exception {
        AiController p = hand(0, 23, 94);
        // Leaves one card in the draw pile, so the DPAD_DOWN draw empties it and the discards must
        // refill it.
        while (GameController.drawPile.size > 1) {
            CellList.moveItem(GameController.drawPile, 0, GameController.discardPile, 0);
        }
        int discards = GameController.discardPile.size;
        turn(0, 31);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        until(() -> p.cardRow.size == 3);
        assertEquals(1, GameController.discardPile.size);
        assertEquals(discards - 1, GameController.drawPile.size);
    }

    @Test
    public void lastCardWinsTheRoundAndANewOneIsDealt() throws Exception {
        hand(0, 51);
        turn(0, 31);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // State 8 is the round end with the winner set; the centre key deals a new round.
        until(() -> GameController.gameState == 8);
        assertEquals(0, GameController.winner);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> GameController.gameState == 4);
        assertEquals(7, GameController.players[0].cardRow.size);
    }

    @Test
    public void backEndsTheGameAndFinishesTheActivity() throws Exception {
        key(KeyEvent.KEYCODE_BACK);
        // The activity finishes after the key returns, so the test polls up to 100 times at 10 ms.
        assertEquals(-1, GLLib.state);
        for (int i = 0; i < 100 && !ac.get().isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(ac.get().isFinishing());
    }

    void shot(String name) throws Exception {
        new File("shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("shots/" + name + ".png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plays a whole round by keys as a user would and writes screenshots to shots/. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRoundIsPlayedByKeys() throws Exception {
        pause = 20;
        shot("table");
        // For seat 0 the loop picks a colour in state 5, and uses key 0 to let frames pass outside
        // state 4. It calls last card with DPAD_UP when two cards remain and one matches, and
        // plays a card marked 1. Otherwise it draws with DPAD_DOWN when nothing is playable, a
        // card was drawn or a penalty is due, or it moves right.
        for (int n = 0; GameController.gameState != 8 && n < 5000; n++) {
            AiController p = GameController.players[0];
            if (GameController.gameState == 5) {
                key(KeyEvent.KEYCODE_DPAD_RIGHT);
                shot("colour");
                key(KeyEvent.KEYCODE_DPAD_CENTER);
            } else if (GameController.gameState != 4) {
                key(0);
            } else if (p.cardRow.size == 2 && !p.lastCardCalled && p.matchCount > 0) {
                key(KeyEvent.KEYCODE_DPAD_UP);
                shot("call");
            } else if (p.cursor >= 0 && p.cardRow.getItem(p.cursor).state == 1) {
                key(KeyEvent.KEYCODE_DPAD_CENTER);
            } else {
                key(p.noPlayable || GameController.drewThisTurn || GameController.drawPenalty > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }
        key(0);
        shot("win");
        // Any seat can win such a round, so the test checks only that there is a winner.
        assertTrue(GameController.winner >= 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> GameController.gameState == 4);
        shot("next");
        assertEquals(7, GameController.players[0].cardRow.size);
    }
    @Test
    public void pixelsPackedAsIndexAndRunDecodeInBothFormats() throws Exception {
        // decodeFrame is private, so it is called by reflection on frame 0.
        java.lang.reflect.Method decode = BitmapFont.class.getDeclaredMethod("decodeFrame", int.class);
        decode.setAccessible(true);
        for (int format : new int[] {0x64F0, 0xA640}) {
            // one 2x1 image, two ARGB colours, then one byte: colour 1 and one repeat
            int[] bytes = {0x03, 0xDF, 0, 0, 0, 1, 1, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0x88, 0x88, 1, 2,
                    0, 0, 0, 0xFF, 0x00, 0xFF, 0x00, 0xFF, format & 0xFF, format >> 8, 1, 0, 0x03};
            byte[] sheet = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                sheet[i] = (byte) bytes[i];
            }
            BitmapFont font = new BitmapFont();
            font.load(sheet);
            int[] pixels = (int[]) decode.invoke(font, 0);
            // Both format values must decode the 2x1 image to two pixels of 0xFF00FF00.
            assertEquals(0xFF00FF00, pixels[0]);
            assertEquals(0xFF00FF00, pixels[1]);
            java.util.Arrays.fill(pixels, 0);
        }
    }
}
