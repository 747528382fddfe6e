/*
 * Two static registries of drawable effects: slots is kept packed, with removals shifting later
 * entries down and inserts shifting them up, while effectSlots is addressed by fixed index and may
 * hold gaps. Each entry's index field mirrors its array position, and count and effectCount track
 * how many entries each array holds.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class EffectSlot implements ScreenSizes {
	public int effectId;
	public int kind;
	public int index;
	public int x;
	public int y;
	public static int count;
	public static int effectCount;
	public static EffectSlot[] slots = new EffectSlot[27];
	public static EffectSlot[] effectSlots = new EffectSlot[9];

	public static void removeAt(int kind, int index) {
		if (kind == 0) {
			if (slots[index] != null) {
				for (int i = index; i < count - 1; ++i) {
					slots[i] = slots[i + 1];
					--slots[i].index;
				}

				slots[count - 1] = null;
				--count;
			}
		} else if (effectSlots[index] != null) {
			effectSlots[index] = null;
			--effectCount;
		}

	}

	public static void add(int kind, int effectId) {
		EffectSlot slot = new EffectSlot();
		slot.effectId = effectId;
		slot.kind = kind;
		if (kind == 0) {
			slot.index = count;
			slots[count] = slot;
			++count;
		} else {
			slot.index = effectCount;
			effectSlots[effectCount] = slot;
			++effectCount;
		}

	}

	/**
	 * Reads the entry before removeAt clears or shifts it away.
	 */
	public static EffectSlot take(int kind, int index) {
		EffectSlot slot = kind == 0 ? slots[index] : effectSlots[index];
		removeAt(kind, index);
		return slot;
	}

	public final void draw() {
		if (GameController.spriteSheets[16] != null) {
			GameController.spriteSheets[16].drawComposite(GLLib.graphics, effectId, x, y, 0, 0, 0);
		}

	}

	public final void setPosition(int newX, int newY) {
		x = newX;
		y = newY;
	}

	/**
	 * For a nonzero kind an occupied target is swapped, and the loop retries with kind 1 once the
	 * occupant has moved out. For kind 0, entries from targetIndex to the end move up one place.
	 */
	public final void insert(int targetKind, int targetIndex) {
		for (; targetKind != 0; targetKind = 1) {
			if (effectSlots[targetIndex] == null) {
				effectSlots[targetIndex] = this;
				effectSlots[targetIndex].kind = targetKind;
				effectSlots[targetIndex].index = targetIndex;
				++effectCount;
				return;
			}

			if (this == null) {
				return;
			}

			// the occupant moves to this slot's old place, then this one takes the freed slot
			take(1, targetIndex).insert(this.kind, this.index);
		}

		for (int i = count; i > targetIndex; --i) {
			slots[i] = slots[i - 1];
			++slots[i].index;
		}

		slots[targetIndex] = this;
		slots[targetIndex].index = targetIndex;
		slots[targetIndex].kind = targetKind;
		++count;
	}
}
