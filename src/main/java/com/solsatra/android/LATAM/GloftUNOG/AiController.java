/*
 * Drives one seat's hand of cards. refreshPlayable marks each card with state 1 (playable) or 0
 * against the top type and color. chooseCard reads those marks and the difficulty-indexed
 * percentage tables to pick a card index and, for types 13 and 14, a color in chosenIndex.
 * dealCards, playCard and drawLayout move cards between this hand, the draw pile and the discard
 * pile and place them on screen. Shared game state lives in static GameController fields such as
 * topType, topColor and the player array. activate and deactivate set active and then call
 * refreshPlayable, so the marks track whose turn it is.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class AiController implements ScreenSizes
{
    static final int[] easyWeights;
    static final int[] midWeights;
    static final int[] hardWeights;
    static final int[] lastCardCallChances;
    /**
     * Like stackChances, each private table below holds one percentage per difficultyLevel (0 to
     * 2). A move happens when randomInRange(0, 100) falls below the entry, so 0 means never and
     * 100 means always.
     */
    private static int[] attackChances;
    private static int[] spareHumanChances;
    static final int[] stackChances;
    private static int[] targetChances;
    private static int[] swapChances;
    private static int[] drawChances;
    private static int[] reserveChances;
    /**
     * The hand, a linked list walked from head through next; its lookup methods report a hit
     * through cursor, which is what chooseCard returns.
     */
    public CellList cardRow;
    public boolean idleFlag;
    /**
     * Outside stacking and exact-match turns, any of blockedPlay, pendingDrawTwo or
     * pendingDrawFour makes refreshPlayable mark every matching card unplayable.
     */
    public boolean blockedPlay;
    public boolean onlyOneLeft;
    public boolean targetBlocked;
    public boolean lockedOut;
    public boolean skipLocked;
    /**
     * True when refreshPlayable found nothing this seat may play; skipLocked overrides it to
     * false, and with wildsKeepPassOption a hand whose only matches are wilds keeps it true.
     */
    public boolean noPlayable;
    /**
     * Requests a one-time cursor placement; activate sets it and refreshPlayable clears it after
     * placing the cursor.
     */
    public boolean needsReposition;
    /**
     * chooseCard clears this flag when it answers by stacking a card of type 12, and
     * pendingDrawFour likewise with type 14.
     */
    public boolean pendingDrawTwo;
    public boolean pendingDrawFour;
    public int selectionOffset;
    public int scrollOffset;
    public int lastPlayedIndex;
    public int slotIndex;
    public int difficultyLevel;
    public int textColor;
    public SoundQueue renderer;
    public String labelText;
    /**
     * Color slot, 1 to 4, declared when chooseCard picks a type 13 or 14 card; reset to 0 on each
     * call.
     */
    public int chosenIndex;
    /**
     * Selected hand index, -1 when nothing is playable; findPrevPlayable and findNextPlayable step
     * from it.
     */
    public int cursor;
    public int prevCursor;
    public int matchCount;
    /**
     * Value 2 stops drawLayout from drawing the label and its animation.
     */
    public int drawMode;
    public int turnCounter;
    public int seatIndex;
    /**
     * Cleared by deactivate; while false, refreshPlayable marks every card in its normal branch as
     * unplayable.
     */
    private boolean active;
    public boolean paused;
    /**
     * Set by callLastCard and recomputed at the end of dealCards.
     */
    public boolean lastCardCalled;
    
    public AiController() {
        super();
    }
    
    // Returns the index of the card to play, or -1 when no card fits.
    public final int chooseCard(final int topType, final int topColor) {
        // Non-wild picks leave 0 here, so a color from an earlier wild is not carried over.
        this.chosenIndex = 0;
        // Set when the topColor lookup fails; this lets a type 14 card be played later without the
        // stack roll.
        this.targetBlocked = !this.cardRow.containsVariant(topColor, false);
        // chooseCard clears the exact-match flag before answering, and the cursor is returned
        // whether or not the lookup hit.
        if (GameController.isExactMatchTurn()) {
            GameController.clearExactMatchTurn();
            this.cardRow.containsSorted(GameController.topType, GameController.topColor);
            return this.cardRow.cursor;
        }
        // While stacking is active, a pending effect can only be answered with the same type, 12
        // for a draw two and 14 for a wild draw four. Each flag is cleared as it is used. If no
        // such card is found, the cursor is returned as the lookup left it.
        if (GameController.isStackingActive() && (this.pendingDrawTwo || this.pendingDrawFour)) {
            if (this.pendingDrawTwo) {
                this.pendingDrawTwo = false;
                this.cardRow.containsType(12, true);
            }
            else if (this.pendingDrawFour) {
                this.pendingDrawFour = false;
                this.cardRow.containsType(14, true);
            }
            return this.cardRow.cursor;
        }
        // Look for a player holding fewer cards than the next player
        final int nextPlayer = GameController.getNextPlayer();
        int weakest = nextPlayer;
        int candidate = GameController.getNextPlayer();
        int nextSize = GameController.players[weakest].cardRow.size;
        // Compares the other seats after the next one against the smallest size found so far.
        for (int j = 0; j < GameController.playerCount - 2; ++j) {
            candidate = GameController.nextPlayerAfter(candidate);
            if (GameController.players[candidate].cardRow.size < nextSize) {
                weakest = candidate;
                nextSize = GameController.players[candidate].cardRow.size;
            }
        }
        // Attack only when the next player holds the fewest cards; attackChances gives 0, 40 and
        // 100 percent for levels 0 to 2.
        boolean attackNext = false;
        if (weakest == GameController.getNextPlayer()) {
            attackNext = (GLLib.randomInRange(0, 100) < AiController.attackChances[this.difficultyLevel]);
        }
        // Seat 0 is the human. A roll against spareHumanChances cancels the attack on it. At level 0
        // that roll always hits (100), and at levels 1 and 2 it never does.
        if (GameController.getNextPlayer() == 0 && GLLib.randomInRange(0, 100) < AiController.spareHumanChances[this.difficultyLevel]) {
            attackNext = false;
        }
        // Same test for the previous seat. attackPrevious later steers toward a type 10 card when
        // a type 14 card is also held.
        boolean reverseChance = false;
        if (weakest == GameController.getPreviousPlayer()) {
            reverseChance = (GLLib.randomInRange(0, 100) < AiController.attackChances[this.difficultyLevel]);
        }
        boolean attackPrevious;
        if (GameController.getPreviousPlayer() == 0) {
            if (GLLib.randomInRange(0, 100) < AiController.spareHumanChances[this.difficultyLevel]) {
                attackPrevious = false;
            }
            else {
                attackPrevious = reverseChance;
            }
        }
        else {
            attackPrevious = reverseChance;
        }
        // Counts per variant over the hand: playable cards (state above 0) and all held cards.
        // Index 0 is counted, but the loops below start at 1, so only variants 1 to 4 compete.
        final int[] playableByColor = new int[5];
        final int[] heldByColor = new int[5];
        int bestPlayableColor = -1;
        int mostPlayableColor = 1;
        int mostHeldColor = 1;
        for (GridCell gridCell = this.cardRow.head; gridCell != null; gridCell = gridCell.next) {
            if (gridCell.state > 0) {
                ++playableByColor[gridCell.variant];
            }
            ++heldByColor[gridCell.variant];
        }
        // Ties go to the higher variant because of >=. bestPlayableColor is the first variant with
        // a playable card, replaced by any later playable variant held at least as often. Example:
        // playable counts 0, 1, 2 and held counts 0, 3, 3 for variants 1 to 3 give 3.
        for (int k = 1; k < 5; ++k) {
            if (playableByColor[k] >= playableByColor[mostPlayableColor]) {
                mostPlayableColor = k;
            }
            if (heldByColor[k] >= heldByColor[mostHeldColor]) {
                mostHeldColor = k;
            }
            if (playableByColor[k] > 0 && bestPlayableColor == -1) {
                bestPlayableColor = k;
            }
            else if (playableByColor[k] > 0 && heldByColor[k] >= heldByColor[bestPlayableColor]) {
                bestPlayableColor = k;
            }
        }
        // Counts the human's hand by variant. sharedColor starts at the first variant that is
        // playable here and held by the human, then moves only to a variant the human holds
        // strictly more of.
        final int[] humanByColor = new int[5];
        int humanMostColor = 1;
        int sharedColor = -1;
        for (GridCell gridCell2 = GameController.players[0].cardRow.head; gridCell2 != null; gridCell2 = gridCell2.next) {
            ++humanByColor[gridCell2.variant];
        }
        for (int l = 1; l < 5; ++l) {
            if (humanByColor[l] >= humanByColor[humanMostColor]) {
                humanMostColor = l;
            }
            if (sharedColor == -1) {
                if (playableByColor[l] > 0 && humanByColor[l] > 0) {
                    sharedColor = l;
                }
            }
            else if (playableByColor[l] > 0 && humanByColor[l] > humanByColor[sharedColor]) {
                sharedColor = l;
            }
        }
        if (playableByColor[mostPlayableColor] == 0) {
            bestPlayableColor = (sharedColor = -1);
        }
        // spareHumanChances is 100, 0, 0, so this color-steering block runs only at level 0.
        final boolean useHumanColor = GLLib.randomInRange(0, 100) < AiController.spareHumanChances[this.difficultyLevel];
        if (useHumanColor && sharedColor != -1) {
            // When the shared color is already on top, a containsCommonVariant hit in that color
            // is played; otherwise the top type in the shared color is tried, except when the top
            // type is 12 or 11.
            if (sharedColor == topColor) {
                if (this.cardRow.containsCommonVariant(sharedColor)) {
                    return this.cardRow.cursor;
                }
            }
            else if (topType != 12 && topType != 11 && this.cardRow.containsSorted(topType, sharedColor)) {
                return this.cardRow.cursor;
            }
            // Failing that, a type 13 card names the shared color when any card of it is held,
            // else the most-held variant.
            if (this.cardRow.containsType(13, false)) {
                if (heldByColor[sharedColor] > 0) {
                    this.chosenIndex = sharedColor;
                }
                else if (mostHeldColor != -1) {
                    this.chosenIndex = mostHeldColor;
                }
                else {
                    this.chosenIndex = GLLib.randomInRange(1, 5);
                }
                return this.cardRow.cursor;
            }
            // A type 14 card is used only when the next seat is not the human and either topColor
            // is missing from the hand or the stack roll hits (60, 50 or 30 percent).
            if (GameController.getNextPlayer() != 0 && (this.targetBlocked || GLLib.randomInRange(0, 100) < AiController.stackChances[this.difficultyLevel]) && this.cardRow.containsType(14, false)) {
                if (heldByColor[sharedColor] > 0) {
                    this.chosenIndex = sharedColor;
                }
                else if (mostHeldColor != -1) {
                    this.chosenIndex = mostHeldColor;
                }
                else {
                    this.chosenIndex = GLLib.randomInRange(1, 5);
                }
                return this.cardRow.cursor;
            }
        }
        // No playable colored card, so only wilds can be chosen. Type 13 goes first when the
        // drawChances roll hits or no type 14 card is held. At level 0 a swapChances roll (90
        // percent) names the human's most-held variant when this hand holds it too.
        if (bestPlayableColor == -1) {
            if ((GLLib.randomInRange(0, 100) < AiController.drawChances[this.difficultyLevel] || !this.cardRow.containsType(14, false)) && this.cardRow.containsType(13, false)) {
                if (useHumanColor && GLLib.randomInRange(0, 100) < AiController.swapChances[this.difficultyLevel] && heldByColor[humanMostColor] > 0) {
                    this.chosenIndex = humanMostColor;
                }
                else if (mostHeldColor != -1) {
                    this.chosenIndex = mostHeldColor;
                }
                else {
                    this.chosenIndex = GLLib.randomInRange(1, 5);
                }
                return this.cardRow.cursor;
            }
            // Reached when the type 13 lookup failed or was skipped; with no type 14 card held,
            // control falls through to return -1.
            if (this.cardRow.containsType(14, false)) {
                if (useHumanColor && GLLib.randomInRange(0, 100) < AiController.swapChances[this.difficultyLevel] && heldByColor[humanMostColor] > 0) {
                    this.chosenIndex = humanMostColor;
                }
                else if (mostHeldColor != -1) {
                    this.chosenIndex = mostHeldColor;
                }
                else {
                    this.chosenIndex = GLLib.randomInRange(1, 5);
                }
                return this.cardRow.cursor;
            }
        }
        else {
            // Attacking the next player tries, in order, a type 14 card, then types 12, 11 and 10.
            // Each type is tried first in bestPlayableColor, only if that card is playable, then
            // as any playable card of the type.
            if (attackNext) {
                if ((this.targetBlocked || GLLib.randomInRange(0, 100) < AiController.stackChances[this.difficultyLevel]) && this.cardRow.containsType(14, false)) {
                    // targetChances (0, 70, 100) decides whether the declared color is this hand's
                    // most-held variant or a random one.
                    if (GLLib.randomInRange(0, 100) < AiController.targetChances[this.difficultyLevel]) {
                        this.chosenIndex = mostHeldColor;
                    }
                    else {
                        this.chosenIndex = GLLib.randomInRange(1, 5);
                    }
                    return this.cardRow.cursor;
                }
                if (this.cardRow.containsSorted(12, bestPlayableColor) && this.cardRow.getItem(this.cardRow.cursor).state > 0) {
                    return this.cardRow.cursor;
                }
                if (this.cardRow.containsType(12, true)) {
                    return this.cardRow.cursor;
                }
                if (this.cardRow.containsSorted(11, bestPlayableColor) && this.cardRow.getItem(this.cardRow.cursor).state > 0) {
                    return this.cardRow.cursor;
                }
                if (this.cardRow.containsType(11, true)) {
                    return this.cardRow.cursor;
                }
                if (this.cardRow.containsSorted(10, bestPlayableColor) && this.cardRow.getItem(this.cardRow.cursor).state > 0) {
                    return this.cardRow.cursor;
                }
                if (this.cardRow.containsType(10, true)) {
                    return this.cardRow.cursor;
                }
            }
            // With attackPrevious set and a type 14 card in hand, a type 10 card is tried before
            // any plain play.
            if (attackPrevious && this.cardRow.containsType(14, false)) {
                if (this.cardRow.containsSorted(10, bestPlayableColor) && this.cardRow.getItem(this.cardRow.cursor).state > 0) {
                    return this.cardRow.cursor;
                }
                if (this.cardRow.containsType(10, true)) {
                    return this.cardRow.cursor;
                }
            }
            // A targetChances roll prefers bestPlayableColor. attackPrevious or a reserveChances
            // roll (100, 70, 30) asks for the containsCommonVariant card first.
            if (GLLib.randomInRange(0, 100) < AiController.targetChances[this.difficultyLevel]) {
                if ((attackPrevious || GLLib.randomInRange(0, 100) < AiController.reserveChances[this.difficultyLevel]) && this.cardRow.containsCommonVariant(bestPlayableColor)) {
                    return this.cardRow.cursor;
                }
                if (this.cardRow.containsVariant(bestPlayableColor, true)) {
                    return this.cardRow.cursor;
                }
            }
            // Fallbacks in order: top color, then top type, then type 13, then type 14, with the
            // wilds naming a color as above.
            if ((attackPrevious || GLLib.randomInRange(0, 100) < AiController.reserveChances[this.difficultyLevel]) && this.cardRow.containsCommonVariant(topColor)) {
                return this.cardRow.cursor;
            }
            if (this.cardRow.containsVariant(topColor, true)) {
                return this.cardRow.cursor;
            }
            if (this.cardRow.containsType(topType, true)) {
                return this.cardRow.cursor;
            }
            if (this.cardRow.containsType(13, false)) {
                if (GLLib.randomInRange(0, 100) < AiController.targetChances[this.difficultyLevel]) {
                    this.chosenIndex = mostHeldColor;
                }
                else {
                    this.chosenIndex = GLLib.randomInRange(1, 5);
                }
                return this.cardRow.cursor;
            }
            if (this.cardRow.containsType(14, false)) {
                if (GLLib.randomInRange(0, 100) < AiController.targetChances[this.difficultyLevel]) {
                    this.chosenIndex = mostHeldColor;
                }
                else {
                    this.chosenIndex = GLLib.randomInRange(1, 5);
                }
                return this.cardRow.cursor;
            }
        }
        // Reached when every lookup failed, including the no-playable-color path with neither wild
        // held.
        return -1;
    }
    
    /**
     * Marks each card 1 or 0 and counts the 1s in matchCount. Each card is checked under one of
     * three rule sets. An exact-match turn allows only the same type and color. Stacking on a top
     * type of 12 or 14 with the matching pending flag allows only that type, unless lockedOut.
     * Otherwise a card matches by type or color, or by being type 13 or 14.
     */
    public final void refreshPlayable(final int type, final int color) {
        this.matchCount = 0;
        this.noPlayable = true;
        for (GridCell gridCell = this.cardRow.head; gridCell != null; gridCell = gridCell.next) {
            if (GameController.isExactMatchTurn()) {
                if (type == gridCell.type && gridCell.variant == color) {
                    ++this.matchCount;
                    gridCell.state = 1;
                    this.noPlayable = false;
                }
                else {
                    gridCell.state = 0;
                }
            }
            else if (GameController.isStackingActive() && ((type == 14 && this.pendingDrawFour) || (type == 12 && this.pendingDrawTwo))) {
                if (type == gridCell.type && !this.lockedOut) {
                    ++this.matchCount;
                    gridCell.state = 1;
                    this.noPlayable = false;
                }
                else {
                    gridCell.state = 0;
                }
            }
            else if (gridCell.type == type || gridCell.variant == color || gridCell.type == 13 || gridCell.type == 14) {
                // Any pending draw, blockedPlay or an inactive seat leaves matching cards at 0 and
                // noPlayable untouched.
                if (this.blockedPlay || this.pendingDrawTwo || this.pendingDrawFour || !this.active) {
                    gridCell.state = 0;
                }
                else {
                    // Unless wildDrawFourAlwaysAllowed is set, a type 14 card is refused while the
                    // hand holds the top color. With top color 2 and any variant-2 card held, the
                    // type 14 stays at 0.
                    if (gridCell.type == 14 && !GameController.wildDrawFourAlwaysAllowed && this.cardRow.containsVariant(color, false)) {
                        gridCell.state = 0;
                    }
                    else {
                        ++this.matchCount;
                        gridCell.state = 1;
                    }
                    // With wildsKeepPassOption, only a non-wild match clears noPlayable, so a hand
                    // whose only matches are wilds still counts as having no play.
                    if (GameController.wildsKeepPassOption) {
                        if (gridCell.type != 14 && gridCell.type != 13) {
                            this.noPlayable = false;
                        }
                    }
                    else {
                        this.noPlayable = false;
                    }
                }
            }
            else {
                gridCell.state = 0;
            }
            // Seat 0's cards get animation 0 on every refresh.
            if (this.seatIndex == 0) {
                gridCell.setAnimation(0);
            }
        }
        // skipLocked forces noPlayable false after the loop.
        if (this.skipLocked) {
            this.noPlayable = false;
        }
        // One-time cursor placement: -1 with no play, the first playable non-wild when
        // autoSelectPlayable is on, else the middle card (7 cards give index 3).
        if (this.needsReposition) {
            if (this.noPlayable) {
                this.cursor = -1;
            }
            else if (GameController.autoSelectPlayable) {
                // Clamping first means a failed search below still leaves a cursor of at least 0.
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
                // Move to the first playable card that is not a wild
                int cursor = 0;
                GridCell gridCell2 = this.cardRow.head;
                while (gridCell2 != null && (gridCell2.state == 0 || gridCell2.type >= 13)) {
                    gridCell2 = gridCell2.next;
                    ++cursor;
                }
                // If the loop runs off the end, the cursor is left as it was, unless the head is of
                // type 13 or above, which moves the cursor to 0.
                if (cursor >= 0 && cursor < this.cardRow.size) {
                    this.cursor = cursor;
                }
                else if (this.cardRow.head.type >= 13) {
                    this.cursor = 0;
                }
            }
            else {
                this.cursor = this.cardRow.size / 2;
            }
            this.needsReposition = false;
        }
    }
    
    /**
     * moveItem is given slotIndex, not gridCell, so slotIndex has to hold gridCell's position in
     * the hand. The card goes to the end of the discard pile and becomes movingCard, and
     * setState(1, 0, false) follows the move.
     */
    public final void playCard(final GridCell gridCell) {
        gridCell.startMove(8, this.cardRow.zone, GameController.discardPile);
        CellList.moveItem(this.cardRow, this.slotIndex, GameController.discardPile, GameController.discardPile.size);
        GameController.movingCard = gridCell;
        GameController.setState(1, 0, false);
    }
    
    /**
     * Draws count cards one at a time into the hand. Each card is inserted at the index that
     * containsSorted leaves in cursor, so the hand stays ordered by that lookup.
     */
    public final void dealCards(final int count) {
        for (int i = 0; i < count; ++i) {
            final CellList cardRow = this.cardRow;
            int pick = -1;
            // Deal assist for seat 0 during game state 1. A 30 percent roll offers a type 14 card,
            // then another 30 percent roll a type 13, only when the hand holds neither wild. Then
            // a 50 percent roll offers a topColor card if the hand lacks that color. The first
            // hit's draw-pile index is carried down through wildPick and colorPick.
            if (!GameController.dealAssistDisabled && GameController.gameState == 1 && cardRow.owner.seatIndex == 0 && GameController.dealAssistBlock == 0) {
                if (GLLib.randomInRange(0, 100) < 30 && !cardRow.containsType(14, false) && !cardRow.containsType(13, false) && GameController.drawPile.containsType(14, false)) {
                    pick = GameController.drawPile.cursor;
                }
                int wildPick = pick;
                if (pick == -1) {
                    if (GLLib.randomInRange(0, 100) < 30) {
                        if (!cardRow.containsType(14, false)) {
                            if (!cardRow.containsType(13, false)) {
                                if (GameController.drawPile.containsType(13, false)) {
                                    wildPick = GameController.drawPile.cursor;
                                }
                            }
                        }
                    }
                }
                int colorPick = wildPick;
                if (wildPick == -1) {
                    if (GLLib.randomInRange(0, 100) < 50) {
                        if (!cardRow.containsVariant(GameController.topColor, false)) {
                            if (GameController.drawPile.containsVariant(GameController.topColor, false)) {
                                colorPick = GameController.drawPile.cursor;
                            }
                        }
                    }
                }
                pick = colorPick;
            }
            int drawIndex;
            if ((drawIndex = pick) == -1) {
                // Without an assisted pick, a random draw-pile index is used.
                drawIndex = GLLib.randomInRange(0, GameController.drawPile.size);
            }
            final GridCell item = GameController.drawPile.getItem(drawIndex);
            cardRow.containsSorted(item.type, item.variant);
            final int cursor = cardRow.cursor;
            CellList.moveItem(GameController.drawPile, drawIndex, cardRow, cursor);
            // Card i waits 1 + 7 * i frames, so three cards start after 1, 8 and 15 frames; game
            // state 0 skips the stagger.
            if (GameController.gameState != 0) {
                item.delayFrames = 1 + i * 7;
            }
            item.startMove(7, GameController.drawPile.zone, cardRow);
            GameController.movingCard = item;
            // An emptied draw pile is refilled before the next iteration reads from it.
            if (GameController.drawPile.head == null) {
                GameController.refillDrawPile();
            }
        }
        // A drawn card undoes the last-card call unless fewer than 2 cards remain.
        this.lastCardCalled = (this.cardRow.size < 2);
        // With two or more cards the count is shown, and a human with no selection gets cursor 0.
        if (count >= 2) {
            GameController.showDrawCount(this.seatIndex, count);
            if (this.seatIndex == 0 && this.cursor == -1) {
                this.cursor = 0;
            }
        }
        if (this.seatIndex == 0) {
            GameController.playSound(21, -1);
        }
    }
    
    /**
     * active is cleared before the refresh, so the normal branch marks every card 0; the
     * exact-match and stacking branches do not check active.
     */
    public final void deactivate() {
        this.active = false;
        this.refreshPlayable(GameController.topType, GameController.topColor);
        GridCell.scrollMode = false;
    }
    
    /**
     * Flags are set before refreshPlayable so it sees an active seat and places the cursor.
     */
    public final void activate() {
        this.active = true;
        this.needsReposition = true;
        this.skipLocked = false;
        this.idleFlag = false;
        this.noPlayable = false;
        this.onlyOneLeft = false;
        this.refreshPlayable(GameController.topType, GameController.topColor);
    }
    
    /**
     * Cards are laid out only outside game state 8; the label below is drawn regardless.
     */
    public final void drawLayout() {
        if (GameController.gameState != 8) {
            final CellList cardRow = this.cardRow;
            GridCell gridCell = cardRow.head;
            final int size = cardRow.size;
            int startX;
            // Zone 0 centers the row on screen width. The first five gaps use slotStep and the
            // rest smallSlotStep, and a current player in zone 0 adds one more slotStep for the
            // gap after the cursor. For 7 cards that is itemWidth + 5 * slotStep + 2 *
            // smallSlotStep.
            if (cardRow.zone == 0) {
                int rowWidth;
                if (size > 5) {
                    if (GameController.players[GameController.currentPlayer].cardRow.zone == 0) {
                        rowWidth = GridCell.itemWidth + GridCell.slotStep * 5 + GridCell.smallSlotStep * (size - 5);
                    }
                    else {
                        rowWidth = GridCell.itemWidth + (GridCell.slotStep << 2) + GridCell.smallSlotStep * (size - 5);
                    }
                }
                else if (GameController.players[GameController.currentPlayer].cardRow.zone == 0) {
                    rowWidth = GridCell.itemWidth + GridCell.slotStep * size;
                }
                else {
                    rowWidth = GridCell.itemWidth + GridCell.slotStep * (size - 1);
                }
                // Subtraction binds before the shift, so this is (screenWidth - rowWidth) / 2.
                startX = GLLib.screenWidth - rowWidth >> 1;
            }
            else {
                int rowLength;
                if (size > 5) {
                    rowLength = GridCell.itemWidth + (GridCell.slotStep << 2) + GridCell.smallSlotStep * (size - 5);
                }
                else {
                    rowLength = GridCell.itemWidth + GridCell.slotStep * (size - 1);
                }
                // Zone 2 starts at the far end of a row centered on screen width and steps
                // backward. Zone 1 centers along screen height less a 20-pixel margin. Other zones
                // start at the far end along screen height and step backward.
                if (cardRow.zone == 2) {
                    startX = (rowLength + GLLib.screenWidth >> 1) - GridCell.itemWidth;
                }
                else if (cardRow.zone == 1) {
                    startX = GLLib.screenHeight - rowLength - 20 >> 1;
                }
                else {
                    startX = (rowLength + GLLib.screenHeight - 20 >> 1) - GridCell.itemWidth;
                }
            }
            int x = startX;
            while (gridCell != null) {
                gridCell.update(cardRow.zone, x, cardRow.owner.cursor);
                gridCell.syncSprite();
                gridCell = gridCell.next;
                if (gridCell != null) {
                    // In zone 0, while the current player is in zone 0, the card after the cursor
                    // is pushed one extra slotStep, except in input mode 1 during game state 4.
                    if (cardRow.zone == 0 && gridCell.position == cardRow.owner.cursor + 1 && GameController.players[GameController.currentPlayer].cardRow.zone == 0) {
                        x += gridCell.spacingFor(cardRow.owner.cursor, size, cardRow.zone == 0);
                        if (GameController.inputMode == 1 && GameController.gameState == 4) {
                            continue;
                        }
                        x += GridCell.slotStep;
                    }
                    else if (cardRow.zone == 0 || cardRow.zone == 1) {
                        x += gridCell.spacingFor(cardRow.owner.cursor, size, cardRow.zone == 0);
                    }
                    else {
                        x -= gridCell.spacingFor(cardRow.owner.cursor, size, cardRow.zone == 0);
                    }
                }
            }
        }
        // Draws the seat's animation and labelText in textColor, half a line below the renderer
        // anchor. The font palette is then reset to 0 so later text keeps its default colors.
        if (this.drawMode != 2) {
            final int lineHeight = this.renderer.source.getMetricB(0);
            final int anchorX = this.renderer.anchorX;
            this.renderer.source.setPalette(this.textColor);
            this.renderer.renderAtCurrentFrame();
            this.renderer.update(GLLib.frameDt);
            GameController.fonts[3].setPalette(this.textColor);
            final int textY = this.renderer.anchorY + (lineHeight >> 1);
            GameController.fonts[3].drawString(GLLib.graphics, this.labelText, anchorX, textY, 17);
            GameController.fonts[3].setPalette(0);
        }
    }
    
    /**
     * Records this seat as caller, plays the call sprite in effect slot 4, sets lastCardCalled and
     * moves the game to state 1, 13.
     */
    public final void callLastCard() {
        GameController.callSprite.setSequence(0, 1);
        GameController.callerSeat = this.seatIndex;
        GameController.effects[4] = GameController.createEffect(GameController.callSprite);
        this.lastCardCalled = true;
        GameController.setState(1, 13, false);
    }
    
    /**
     * Walks back from cursor past cards with state 0. Returns -1 at index 0 or when no earlier
     * card is playable: from cursor 3 with cards 0 to 2 all at state 0, the walk passes index 0
     * and ends at -1.
     */
    public final int findPrevPlayable() {
        int index = this.cursor;
        if (this.cursor <= 0) {
            index = -1;
        }
        else {
            GridCell gridCell = this.cardRow.getItem(this.cursor).prev;
            --index;
            while (gridCell != null && gridCell.state == 0) {
                gridCell = gridCell.prev;
                --index;
            }
        }
        return index;
    }
    
    /**
     * Walks forward from cursor, which must be a valid index, past state-0 cards. Returns -1 on
     * the last card or on running off the end: cursor 2 of 5 with cards 3 and 4 at state 0 reaches
     * 5 and gives -1.
     */
    public final int findNextPlayable() {
        int index = this.cursor;
        final GridCell gridCell = this.cardRow.getItem(this.cursor);
        if (gridCell.next == null) {
            return -1;
        }
        GridCell gridCell2 = gridCell;
        do {
            gridCell2 = gridCell2.next;
            ++index;
        } while (gridCell2 != null && gridCell2.state == 0);
        if (index >= this.cardRow.size) {
            index = -1;
        }
        return index;
    }
    
    static {
        easyWeights = new int[] { 0, 40, 100 };
        midWeights = new int[] { 50, 30, 0 };
        hardWeights = new int[] { 50, 80, 100 };
        lastCardCallChances = new int[] { 20, 70, 100 };
        // By level 0, 1, 2: level 0 never attacks, always spares the human and picks random wild
        // colors, while level 2 always attacks and always names its most-held color.
        AiController.attackChances = new int[] { 0, 40, 100 };
        AiController.spareHumanChances = new int[] { 100, 0, 0 };
        stackChances = new int[] { 60, 50, 30 };
        AiController.targetChances = new int[] { 0, 70, 100 };
        AiController.swapChances = new int[] { 90, 0, 0 };
        AiController.drawChances = new int[] { 60, 30, 10 };
        AiController.reserveChances = new int[] { 100, 70, 30 };
    }
}
