/*
 * All table state lives in static fields, so only one round exists at a time, and newRound
 * rebuilds the piles, seats and moving-card slots. Each frame runs update(), which branches on
 * gameState and subState. Most changes go through setState, which also restarts stateTimer.
 * Playing a card hands it to the seat's playCard, and resolve only runs once the last card set in
 * motion has stopped. Seat order follows from direction and playerCount. start must run before
 * newRound, because each seat's label renderer uses spriteSheets[16].
 */
package com.solsatra.android.LATAM.GloftUNOG;

/**
 * The card table. Seat 0 is the human, the other seats play through AiController. update() runs
 * the round (deal, turns, card effects, draws, the last-card call, the end of the round) and then
 * draws the table. Card types: 0-9 numbers, 10 reverse, 11 skip, 12 draw two, 13 wild, 14 wild
 * draw four; variant 0 is uncoloured, 1-4 are red, yellow, green and blue.
 */
final class GameController extends GLLib {
    static AiController[] players;
    /**
     * Must be 2, 3 or 4: ZONES has entries only for those counts, so any other value makes
     * newRound fail.
     */
    static int playerCount = 4;
    static int currentPlayer;
    /**
     * Either 1 or -1; a reverse card flips the sign.
     */
    static int direction = 1;
    static int gameMode;
    static int callerSeat;
    static CellList drawPile;
    static CellList discardPile;
    static int topType;
    static int topColor;
    static GridCell movingCard;
    /**
     * pendingAction is -1 when nothing is pending, -2 after a 0, and the target seat after a 7.
     */
    static GridCell pendingCard;
    static int pendingAction = -1;
    /**
     * Each draw card adds 2 or 4 here. With stacking on, the total carries over until some seat
     * draws it in subState 2.
     */
    static int drawPenalty;
    /**
     * Once set, the human can only pass, and an AI seat that finds no card goes to subState 3
     * instead of drawing again.
     */
    static boolean drewThisTurn;
    static int winner = -1;
    static boolean needsRedraw;
    static Object activePopup;
    /**
     * 0 deal; 1 play, where subState 0 resolves the card that landed, 1 lets an AI seat move, 2
     * draws, 3 passes and 13 shows the last-card call; 4 the human's input; 5 the human chooses a
     * wild's colour; 7 hands are exchanged after a 7 or 0; 8 the round is over.
     */
    static int gameState;
    static int subState;
    /**
     * Counts update() frames since the last setState that did not keep the timer.
     */
    static int stateTimer;
    static int chosenColor = 1;
    // Rule options
    static boolean stackDrawCards;
    static boolean jumpIn;
    static boolean sevenZeroExchange;
    static boolean wildDrawFourAlwaysAllowed;
    static boolean wildsKeepPassOption;
    static boolean autoSelectPlayable = true;
    static boolean dimUnplayable = true;
    static boolean dealAssistDisabled;
    /**
     * Raised only while penalize deals cards, so it is non-zero exactly while penalty cards are
     * being dealt.
     */
    static int dealAssistBlock;
    static int handStyle;
    static int inputMode;
    private static boolean exactMatch;
    /**
     * start fills only slots 16 and 23-25.
     */
    static BitmapFont[] spriteSheets = new BitmapFont[26];
    static BitmapFont[] fonts = new BitmapFont[4];
    static SoundQueue callSprite;
    static SoundQueue[] effects = new SoundQueue[5];
    /**
     * Per seat, the "+n" draw count that draw() shows, and how many more frames it stays on
     * screen.
     */
    private static int[] shownDraw = new int[4];
    private static int[] shownTimer = new int[4];
    /**
     * Indexed by playerCount, then by seat. With two seats, seat 1 sits in zone 2, opposite the
     * human.
     */
    private static final int[][] ZONES = { null, null, { 0, 2 }, { 0, 1, 3 }, { 0, 1, 2, 3 } };
    /**
     * Label anchor per zone; zone 0, the human's, is at 400,348.
     */
    private static final int[] LABEL_X = { 400, 146, 400, 654 };
    private static final int[] LABEL_Y = { 348, 228, 80, 228 };
    /**
     * RGB value for each colour variant, used by the colour picker; index 0 is not drawn.
     */
    private static final int[] COLORS = { 0, 0xD82020, 0xF0C010, 0x20A040, 0x2060D0 };

    GameController(Object midlet, Object display) {
        super(midlet, display);
    }

    /** Loads the sheets, fonts, texts and sounds, deals the first round and starts the loop. */
    void start() {
        openFile("gfx");
        // Entry 0 becomes sheet 16 and entries 1-3 become sheets 23-25. Entries 4 and 5 become
        // fonts 0 and 3.
        for (int i = 0; i < 6; i++) {
            BitmapFont sheet = new BitmapFont();
            sheet.load(readEntryData(i));
            // Caches every palette up to the first null one, and at most 16.
            for (int p = 0; sheet.palettes != null && p < 16 && sheet.palettes[p] != null; p++) {
                sheet.cacheFrames(p, 0, -1);
            }
            if (i < 4) {
                spriteSheets[i == 0 ? 16 : 22 + i] = sheet;
            } else {
                fonts[i == 4 ? 0 : 3] = sheet;
            }
        }
        // Entry 6 holds the character map shared by both fonts.
        short[] charMap = (short[]) readEntryObject(6);
        fonts[0].buildCharMap(charMap);
        fonts[3].buildCharMap(charMap);
        closeStream();
        loadTextTable("txt");
        SoundQueue.initPlayers();
        for (int i = 0; i < 4; i++) {
            SoundQueue.loadSound("snd", i);
        }
        closeStream();
        callSprite = new SoundQueue(spriteSheets[16], 0, 0);
        ParticleEffect.s_ParticleSprite = new SoundQueue(spriteSheets[16], 0, 0);
        ParticleEffect.s_ParticleSprite.setSequence(3, 0);
        ParticleEffect.s_particleSystem = new ParticleEffect[4];
        for (int i = 0; i < 4; i++) {
            ParticleEffect.s_particleSystem[i] = new ParticleEffect(i);
        }
        // effectCount is static, so a second start adds no more slots. Slot 0 later shows the top
        // colour and slot 1 shows the direction.
        if (EffectSlot.effectCount == 0) {
            EffectSlot.add(1, 4);
            EffectSlot.add(1, 8);
        }
        EffectSlot.effectSlots[0].setPosition(446, 204);
        EffectSlot.effectSlots[1].setPosition(446, 244);
        newRound();
        startGame();
    }

    void stop() {
        state = -1;
        SoundQueue.stopAndProcess();
    }

    @Override
    public void pauseAudio() {
        SoundQueue.stopAndProcess();
    }

    /** A new deck of 108 cards in the draw pile and empty hands; the deal runs on the next frame. */
    static void newRound() {
        drawPile = new CellList();
        drawPile.zone = 4;
        discardPile = new CellList();
        discardPile.zone = 5;
        players = new AiController[playerCount];
        for (int s = 0; s < playerCount; s++) {
            AiController p = players[s] = new AiController();
            p.seatIndex = s;
            p.difficultyLevel = 1;
            p.cardRow = new CellList();
            p.cardRow.zone = ZONES[playerCount][s];
            p.cardRow.owner = p;
            p.renderer = new SoundQueue(spriteSheets[16], LABEL_X[p.cardRow.zone], LABEL_Y[p.cardRow.zone]);
        }
        // Each colour gets 25 cards: (t + 1) / 2 gives 0,1,1,2,2,…,12,12, so one 0 and two each of
        // 1-12. One 13 and one 14 are added per pass, so 4 × 27 = 108 cards.
        for (int c = 1; c < 5; c++) {
            for (int t = 0; t < 25; t++) {
                drawPile.append((t + 1) / 2, c);
            }
            drawPile.append(13, 0);
            drawPile.append(14, 0);
        }
        GridCell.slots = new GridCell[6];
        GridCell.movingCount = 0;
        movingCard = null;
        pendingCard = null;
        pendingAction = -1;
        exactMatch = false;
        direction = 1;
        drawPenalty = 0;
        winner = -1;
        // The opening card is resolved as if this seat had played it, so nextTurn then moves to
        // (playerCount - 1 + 1) % playerCount, which is the human, seat 0.
        currentPlayer = playerCount - 1;
        setState(0, 0, false);
    }

    @Override
    void update() {
        // Key 19 stops the game; key 6 opens the launcher.
        if (isKeyDown(19)) {
            stop();
            return;
        }
        if (isKeyDown(6)) {
            com.solsatra.android2d.igp.IGPLauncher.startLoading(0, false, false);
        }
        AiController p = players[currentPlayer];
        ++stateTimer;
        if (gameState == 0) {
            for (int s = 0; s < playerCount; s++) {
                players[s].dealCards(7);
            }
            int k;
            // Draws random positions until it finds a number card, so a round never opens on an
            // action card or a wild. The deck always holds number cards, so the loop ends.
            do {
                k = randomInRange(0, drawPile.size);
            } while (drawPile.getItem(k).type > 9);
            movingCard = drawPile.getItem(k);
            movingCard.state = 1;
            CellList.moveItem(drawPile, k, discardPile, 0);
            // The card flies from zone 4, the draw pile, to the discard pile.
            movingCard.startMove(8, 4, discardPile);
            setState(1, 0, false);
        } else if (gameState == 4) {
            humanTurn(p);
        } else if (gameState == 5) {
            if (isKeyDown(3)) {
                // Left steps back through colours 1-4 and right steps forward: 1 goes to 4 and 4
                // goes to 1.
                chosenColor = (chosenColor + 2) % 4 + 1;
            }
            if (isKeyDown(4)) {
                chosenColor = chosenColor % 4 + 1;
            }
            if (isKeyDown(5)) {
                p.cardRow.getItem(p.cursor).variant = chosenColor;
                play(p, p.cursor);
            }
        } else if (gameState == 7) {
            // For a 0, the current seat swaps with every other seat in turn order. With four seats
            // and hands A,B,C,D this goes B,A,C,D, then C,A,B,D, then D,A,B,C, so each hand moves
            // one seat on.
            if (p.cardRow.size > 0) {
                if (pendingAction >= 0) {
                    swapHands(currentPlayer, pendingAction);
                } else {
                    for (int s = nextPlayerAfter(currentPlayer); s != currentPlayer; s = nextPlayerAfter(s)) {
                        swapHands(currentPlayer, s);
                    }
                }
            }
            pendingAction = -1;
            // Subsubstate 0 waits for the swapped cards to land, then resolves the played card.
            setState(1, 0, false);
        } else if (gameState == 8) {
            if (stateTimer % 8 == 1) {
                // A burst starts every 8 frames (at frames 1, 9, 17…), cycling through the four
                // particle systems.
                ParticleEffect.s_particleSystem[ParticleEffect.s_iCurParticleSystem++ & 3].init(80, 24, false);
            }
            if (stateTimer > 90 || isKeyDown(5)) {
                newRound();
            }
        } else if (subState == 13) {
            if (callSprite.isDone()) {
                startTurn();
            }
        } else if (movingCard != null && movingCard.moving) {
            // the last card set in motion is still on its way
        } else if (subState == 0) {
            resolve();
        } else if (subState == 1 && stateTimer > 10) {
            aiTurn(p);
        } else if (subState == 2) {
            // A penalty is drawn all at once and then the turn passes without a play. A normal
            // draw gives one card and restarts the turn, after which only passing is left.
            if (drawPenalty > 0) {
                penalize(p, drawPenalty);
                drawPenalty = 0;
                p.pendingDrawTwo = p.pendingDrawFour = false;
                setState(1, 3, false);
            } else {
                p.dealCards(1);
                drewThisTurn = true;
                startTurn();
            }
        } else if (subState == 3) {
            nextTurn();
        }
        SoundQueue.processQueue();
        draw();
    }

    private static void humanTurn(AiController p) {
        GridCell card = p.cardRow.getItem(p.cursor);
        if (isKeyDown(3) || isKeyDown(4)) {
            // The first press with no cursor selects index 0. If no playable card is found, -1
            // comes back and the cursor stays where it is.
            int i = p.cursor < 0 ? 0 : isKeyDown(3) ? p.findPrevPlayable() : p.findNextPlayable();
            if (i >= 0) {
                p.cursor = i;
            }
        } else if (isKeyDown(5) && p.cursor >= 0 && card.state == 1) {
            // Wilds go through the colour picker before they are played.
            if (card.type >= 13) {
                setState(5, 0, false);
            } else {
                play(p, p.cursor);
            }
        } else if (isKeyDown(2) && (p.noPlayable || drewThisTurn || drawPenalty > 0)) {
            setState(1, drewThisTurn ? 3 : 2, false);
        } else if (isKeyDown(1) && p.cardRow.size == 2 && !p.lastCardCalled && p.matchCount > 0) {
            p.callLastCard();
        }
    }

    private static void aiTurn(AiController p) {
        // Chance in percent depends on difficultyLevel. Making the call uses up this frame, and
        // the card is chosen on a later frame.
        if (p.cardRow.size == 2 && !p.lastCardCalled && p.matchCount > 0 && randomInRange(0, 100) < AiController.lastCardCallChances[p.difficultyLevel]) {
            p.callLastCard();
            return;
        }
        int i = p.chooseCard(topType, topColor);
        GridCell card = p.cardRow.getItem(i);
        if (i < 0 || card.state == 0) {
            setState(1, drewThisTurn ? 3 : 2, false);
            return;
        }
        if (card.type >= 13) {
            // Uses the seat's chosenIndex as the colour when it is positive, and a random colour
            // otherwise.
            card.variant = p.chosenIndex > 0 ? p.chosenIndex : randomInRange(1, 5);
        }
        play(p, i);
    }

    /** Plays card i of the seat; a wild must already carry its chosen colour. */
    static void play(AiController p, int i) {
        GridCell card = p.cardRow.getItem(i);
        if (sevenZeroExchange && (card.type == 7 || card.type == 0)) {
            // a 7 swaps hands with the seat holding the fewest cards, a 0 passes every hand on
            pendingCard = card;
            pendingAction = -2;
            // Example: current seat 0 and sizes seat1 5, seat2 3, seat3 3. The target becomes 1,
            // then 2, and stays 2, because ties keep the lower seat. For a 0 the loop does not
            // run, so -2 stays.
            for (int s = 0; card.type == 7 && s < playerCount; s++) {
                if (s != currentPlayer && (pendingAction < 0 || players[s].cardRow.size < players[pendingAction].cardRow.size)) {
                    pendingAction = s;
                }
            }
        }
        p.pendingDrawTwo = p.pendingDrawFour = false;
        p.slotIndex = i;
        p.playCard(card);
        // Id 20 is clip 0 of the sound pack.
        playSound(20, -1);
    }

    /** Applies the card on top of the pile once it has landed and hands the turn on. */
    private static void resolve() {
        int played = currentPlayer;
        AiController p = players[played];
        p.deactivate();
        if (p.cardRow.size == 0) {
            winner = played;
            setState(8, 0, false);
            playSound(23, -1);
            return;
        }
        // Holding one card without the call costs two cards.
        if (p.cardRow.size == 1 && !p.lastCardCalled) {
            // the last-card call was missed
            penalize(p, 2);
        }
        // The direction flips before next is computed, so next lies in the new direction.
        if (topType == 10) {
            direction = -direction;
        }
        int next = getNextPlayer();
        if (topType == 12 || topType == 14) {
            drawPenalty += topType == 12 ? 2 : 4;
            if (stackDrawCards) {
                players[next].pendingDrawTwo = topType == 12;
                players[next].pendingDrawFour = topType == 14;
            } else {
                penalize(players[next], drawPenalty);
                drawPenalty = 0;
                currentPlayer = next;
            }
        } else if (topType == 11 || topType == 10 && playerCount == 2) {
            currentPlayer = next;
        }
        // Seat 0 is never checked, and the first matching seat takes the turn, even over a skip.
        for (int s = 1; jumpIn && s < playerCount; s++) {
            if (s != played && players[s].cardRow.containsSorted(topType, topColor)) {
                // an identical card may be played out of turn
                exactMatch = true;
                currentPlayer = s;
                drewThisTurn = false;
                startTurn();
                return;
            }
        }
        nextTurn();
    }

    private static void penalize(AiController p, int count) {
        // This is a counter rather than a flag, so nested penalties still leave it raised until
        // the outer one ends.
        ++dealAssistBlock;
        p.dealCards(count);
        --dealAssistBlock;
    }

    private static void nextTurn() {
        players[currentPlayer].deactivate();
        currentPlayer = getNextPlayer();
        drewThisTurn = false;
        startTurn();
    }

    private static void startTurn() {
        players[currentPlayer].activate();
        // The human gets state 4 and an AI seat gets state 1 with subState 1; both carry subState
        // 1.
        setState(currentPlayer == 0 ? 4 : 1, 1, false);
    }

    private static void swapHands(int a, int b) {
        // Only the head, tail and size are exchanged. The card objects move between the lists, but
        // each list keeps its zone and stays at its own seat.
        CellList x = players[a].cardRow;
        CellList y = players[b].cardRow;
        GridCell head = x.head;
        GridCell tail = x.tail;
        int size = x.size;
        x.head = y.head;
        x.tail = y.tail;
        x.size = y.size;
        y.head = head;
        y.tail = tail;
        y.size = size;
        moveHand(x, y.zone);
        moveHand(y, x.zone);
    }

    private static void moveHand(CellList row, int fromZone) {
        row.reindex();
        for (GridCell c = row.head; c != null; c = c.next) {
            c.setAnimation(row.zone);
            c.startMove(8, fromZone, row);
            // The last card started is left in movingCard, so update waits for it before
            // resolving.
            movingCard = c;
        }
    }

    private static void draw() {
        graphics.setColor(0x1C6E3A);
        fillArea(screenWidth, screenHeight);
        drawPile.updateItems();
        for (int s = 0; s < playerCount; s++) {
            AiController p = players[s];
            // The current seat's label gets text colour 1 and animation 2.
            p.textColor = s == currentPlayer ? 1 : 0;
            p.labelText = getString(s) + " (" + p.cardRow.size + ")";
            p.renderer.setSequence(s == currentPlayer ? 2 : 1, 0);
            p.drawLayout();
            if (shownTimer[s] > 0) {
                --shownTimer[s];
                fonts[0].setPalette(1);
                fonts[0].drawString(graphics, "+" + shownDraw[s], p.renderer.anchorX, p.renderer.anchorY + 24, 17);
            }
        }
        discardPile.updateItems();
        // Slot 0 is skipped below while the top card has no colour (topColor 0).
        EffectSlot.effectSlots[0].effectId = 3 + topColor;
        EffectSlot.effectSlots[1].effectId = direction > 0 ? 8 : 9;
        for (int i = topColor > 0 ? 0 : 1; i < EffectSlot.effectCount; i++) {
            EffectSlot.effectSlots[i].draw();
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].renderAtCurrentFrame();
                effects[i].update(frameDt);
                // Finished effect sprites are cleared so their array slot can be reused.
                if (effects[i].isDone()) {
                    effects[i] = null;
                }
            }
        }
        fonts[0].setPalette(1);
        fonts[3].setPalette(0);
        if (gameState == 4) {
            AiController p = players[0];
            fonts[0].drawString(graphics, getString(4), ScreenSizes.screenCenterX, 296, 17);
            // Text 7 is shown after a draw, text 6 when there is no playable card or a penalty is
            // pending, and text 5 otherwise.
            fonts[3].drawString(graphics, getString(drewThisTurn ? 7 : p.noPlayable || drawPenalty > 0 ? 6 : 5), ScreenSizes.screenCenterX, 320, 17);
        } else if (gameState == 5) {
            for (int c = 1; c < 5; c++) {
                graphics.setColor(c == chosenColor ? 0xFFFFFF : 0);
                // Swatches start at x 322, 362, 402 and 442. A 36-pixel border is white for the
                // chosen colour, with the colour drawn 30 pixels wide inside it.
                graphics.fillRect(282 + c * 40, 294, 36, 36);
                graphics.setColor(COLORS[c]);
                graphics.fillRect(285 + c * 40, 297, 30, 30);
            }
            fonts[3].drawString(graphics, getString(8), ScreenSizes.screenCenterX, 332, 17);
        } else if (gameState == 8) {
            fonts[0].drawString(graphics, getString(winner) + getString(9), ScreenSizes.screenCenterX, 300, 17);
        }
        fonts[3].setPalette(0);
        for (int i = 0; i < 4; i++) {
            if (!ParticleEffect.s_particleSystem[i].finished) {
                ParticleEffect.s_particleSystem[i].render(graphics);
            }
        }
        needsRedraw = false;
    }

    static int nextPlayerAfter(int seat) {
        // Adding playerCount keeps the value non-negative. Example: four seats, direction -1, seat
        // 0 gives (0 - 1 + 4) % 4 = 3.
        return (seat + direction + playerCount) % playerCount;
    }

    static int getNextPlayer() {
        return nextPlayerAfter(currentPlayer);
    }

    static int getPreviousPlayer() {
        return (currentPlayer - direction + playerCount) % playerCount;
    }

    /** Puts every discarded card but the top one back into the draw pile. */
    static void refillDrawPile() {
        // Each step moves index 0 of the discard list. The loop leaves exactly one card, and an
        // empty or one-card discard pile moves nothing.
        while (discardPile.size > 1) {
            CellList.moveItem(discardPile, 0, drawPile, 0);
        }
    }

    static void onCardPlayed(int type, int variant) {
        topType = type;
        topColor = variant;
    }

    static int[] unionRect(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        // Bounding box of two left/top/right/bottom rectangles: (0,0,10,10) and (5,-2,20,8) give
        // (0,-2,20,10).
        return new int[] { Math.min(l1, l2), Math.min(t1, t2), Math.max(r1, r2), Math.max(b1, b2) };
    }

    static boolean isStackingActive() {
        return stackDrawCards && drawPenalty > 0;
    }

    static boolean isExactMatchTurn() {
        return exactMatch;
    }

    static void clearExactMatchTurn() {
        exactMatch = false;
    }

    static void setState(int newState, int sub, boolean keepTimer) {
        gameState = newState;
        subState = sub;
        // Passing false restarts the frame count that the AI delay and the end-of-round wait
        // depend on.
        if (!keepTimer) {
            stateTimer = 0;
        }
    }

    static boolean isPlayPhase() {
        return gameState == 1;
    }

    static void setPhase(int phase) {
        setState(phase, 0, false);
    }

    static boolean isTallScreen() {
        return screenHeight > 480;
    }

    /** Places an effect sprite at the label of the seat that made the call. */
    static SoundQueue createEffect(SoundQueue sprite) {
        sprite.anchorX = players[callerSeat].renderer.anchorX;
        sprite.anchorY = players[callerSeat].renderer.anchorY;
        return sprite;
    }

    static void showDrawCount(int seat, int count) {
        // Skipped during the deal, so the opening seven cards show no "+7". Otherwise the count
        // stays on screen for 20 frames.
        if (gameState != 0) {
            shownDraw[seat] = count;
            shownTimer[seat] = 20;
        }
    }

    /** Sound ids from 20 on name the clips 0 on of the sound pack; a negative count plays once. */
    static void playSound(int id, int loops) {
        // Example: playSound(23, -1) plays clip 3 once.
        SoundQueue.playSound(0, id - 20, loops < 0 ? 1 : loops);
    }
}
