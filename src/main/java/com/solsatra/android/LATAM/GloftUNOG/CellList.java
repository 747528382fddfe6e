/*
 * Keeps cards as a doubly linked chain of GridCell nodes with head, tail and size, tied to one
 * zone that decides how the row is laid out. moveItem unlinks a node from one list and splices it
 * into another, then reindexes both so each node's position equals its place in the chain, which
 * GridCell layout code matches against. The search methods leave cursor at the index of a hit,
 * computeSlotBounds gives the row's screen rectangle, and updateItems updates and renders the
 * nodes each frame.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class CellList implements ScreenSizes {
	public AiController owner;
	public GridCell head;
	public GridCell tail;
	public int zone;
	public int cursor;
	int size;

	public CellList() {
	}

	/**
	 * index and insertAt are clamped like getItem: zero or less means the head, size or more the
	 * tail. Example: moving into a list of 4 with insertAt 2 walks one step to index 1, links the
	 * item after it, and after reindex the item has position 2.
	 */
	public static void moveItem(CellList from, int index, CellList to, int insertAt) {
		GridCell item;
		if ((item = from.getItem(index)) != null) {
			if (item.prev == null) {
				if (item.next == null) {
					from.head = null;
					from.tail = null;
				} else {
					from.head = item.next;
					item.next.prev = null;
					item.next = null;
				}
			} else if (item.next == null) {
				item.prev.next = null;
				from.tail = item.prev;
				item.prev = null;
			} else {
				item.prev.next = item.next;
				item.next.prev = item.prev;
				item.prev = null;
				item.next = null;
			}

			--from.size;
			item.setAnimation(to.zone);
			if (to.size == 0) {
				to.head = item;
				to.tail = item;
			} else {
				if (insertAt <= 0) {
					item.next = to.head;
					to.head.prev = item;
					to.head = item;
				} else if (insertAt >= to.size) {
					item.prev = to.tail;
					to.tail.next = item;
					to.tail = item;
				} else {
					GridCell before = to.head;

					for (int step = 0; step < insertAt - 1; ++step) {
						before = before.next;
					}

					GridCell after = before.next;
					item.prev = before;
					before.next = item;
					item.next = after;
					after.prev = item;
				}
			}

			++to.size;
			// Both lists are renumbered because unlinking and inserting shift the position of
			// every later node.
			from.reindex();
			to.reindex();
		}
	}

	/**
	 * Returns true at the first cell of the given type (with state above zero when playableOnly),
	 * leaving cursor at its index; on a miss cursor ends at 0.
	 */
	public final boolean containsType(int type, boolean playableOnly) {
		if (this.size >= 0) {
			GridCell cell = this.getItem(0);
			this.cursor = 0;

			while (cell != null) {
				if (playableOnly) {
					if (cell.type == type && cell.state > 0) {
						return true;
					}
				} else if (cell.type == type) {
					return true;
				}

				++this.cursor;
				cell = cell.next;
			}

			this.cursor = 0;

			for (cell = this.head; cell != null && this.cursor < 0; cell = cell.next) {
				if (playableOnly) {
					if (cell.type == type && cell.state > 0) {
						return true;
					}
				} else if (cell.type == type) {
					return true;
				}

				++this.cursor;
			}
		}

		return false;
	}

	public final void append(int type, int variant) {
		GridCell cell;
		(cell = new GridCell()).type = type;
		cell.variant = variant;
		cell.setAnimation(this.zone);
		if (this.head != null) {
			cell.prev = this.tail;
			this.tail.next = cell;
			this.tail = cell;
		} else {
			this.tail = cell;
			this.head = cell;
			cell.next = null;
			cell.prev = null;
		}

		++this.size;
	}

	/**
	 * An empty list gives null; otherwise the walk takes index steps from the head, e.g. index 2
	 * in a list of 5 follows next twice.
	 */
	public final GridCell getItem(int index) {
		GridCell cell;
		if (this.size == 0) {
			cell = null;
		} else if (index <= 0) {
			cell = this.head;
		} else if (index >= this.size) {
			cell = this.tail;
		} else {
			cell = this.head;

			while (index > 0) {
				cell = cell.next;
				--index;
			}
		}

		return cell;
	}

	/**
	 * Matches only cells of type 9 or less with the given variant and state above zero; cursor is
	 * left as in containsType.
	 */
	public final boolean containsCommonVariant(int variant) {
		if (this.size >= 0) {
			GridCell cell = this.getItem(0);
			this.cursor = 0;

			while (cell != null) {
				if (cell.variant == variant && cell.type <= 9 && cell.state > 0) {
					return true;
				}

				++this.cursor;
				cell = cell.next;
			}

			this.cursor = 0;

			for (cell = this.head; cell != null && this.cursor < 0; cell = cell.next) {
				if (cell.variant == variant && cell.type <= 9 && cell.state > 0) {
					return true;
				}

				++this.cursor;
			}
		}

		return false;
	}

	public final boolean containsVariant(int variant, boolean playableOnly) {
		if (this.size >= 0) {
			GridCell cell = this.getItem(0);
			this.cursor = 0;

			while (cell != null) {
				if (playableOnly) {
					if (cell.variant == variant && cell.state > 0) {
						return true;
					}
				} else if (cell.variant == variant) {
					return true;
				}

				++this.cursor;
				cell = cell.next;
			}

			this.cursor = 0;

			for (cell = this.head; cell != null && this.cursor < 0; cell = cell.next) {
				if (playableOnly) {
					if (cell.variant == variant && cell.state > 0) {
						return true;
					}
				} else if (cell.variant == variant) {
					return true;
				}

				++this.cursor;
			}
		}

		return false;
	}

	public final int getSize() {
		return this.size;
	}

	/**
	 * Numbers the chain 0 to size-1 from the head; must follow any link change because spacing and
	 * targeting code find cells by position.
	 */
	public final void reindex() {
		GridCell cell = this.head;
		int index = 0;

		while (cell != null) {
			cell.position = index;
			cell = cell.next;
			index++;
		}

	}

	/**
	 * Returns {left, top, right, bottom}. In zone 0 the first five cards take a full slotStep and
	 * later ones smallSlotStep; e.g. itemWidth 60 (slotStep 20, smallSlotStep 5), 7 cards and
	 * screen width 480 give width 170 and left 155.
	 */
	public final int[] computeSlotBounds() {
		int top = -10;
		int count = this.size;
		int left;
		int width;
		int height;
		if (this.zone == 0) {
			if (count > 5) {
				width = GridCell.itemWidth + GridCell.slotStep * 5 + GridCell.smallSlotStep * (count - 5);
			} else {
				width = GridCell.itemWidth + GridCell.slotStep * count;
			}

			left = GLLib.screenWidth - width >> 1;
			height = GridCell.itemHeight + (GridCell.itemHeight >> 2);
			top = GLLib.screenHeight - height;
		} else {
			int span;
			if (count > 5) {
				span = GridCell.itemWidth + (GridCell.slotStep << 2) + GridCell.smallSlotStep * (count - 5);
			} else {
				span = GridCell.itemWidth + GridCell.slotStep * (count - 1);
			}

			if (this.zone == 2) {
				// Simplifies to (screenWidth - span) / 2, centering the top row.
				left = (GLLib.screenWidth + span >> 1) - GridCell.itemWidth - (span - GridCell.itemWidth);
				width = span;
				height = GridCell.itemHeight;
			} else if (this.zone == 1) {
				top = (GLLib.screenHeight - span >> 1) - 10;
				width = GridCell.itemHeight;
				height = span;
				left = -10;
			} else {
				// Simplifies to the same top as zone 1; this column starts 10 pixels short of the
				// right edge and runs past it.
				top = (GLLib.screenHeight + span >> 1) - GridCell.itemWidth - 10 - (span - GridCell.itemWidth);
				left = GLLib.screenWidth - GridCell.itemHeight + 10;
				width = GridCell.itemHeight;
				height = span;
			}
		}

		return new int[]{left, top, width + left, height + top};
	}

	/**
	 * Zone 4 updates and renders only the head; other zones skip cells whose placed flag is false.
	 */
	public final void updateItems() {
		GridCell cell;
		if ((cell = this.head) != null) {
			if (this.zone == 4) {
				cell.update(this.zone, -1, -1);
				cell.syncSprite();
			} else {
				while (cell != null) {
					if (cell.placed) {
						cell.update(this.zone, -1, -1);
						cell.syncSprite();
					}

					cell = cell.next;
				}
			}
		}

	}

	/**
	 * Assumes the list is ordered by variant ascending and, within a variant, by type descending,
	 * and stops at the first cell past where the pair would sit. On a miss cursor is the insertion
	 * index: stopping at the third cell leaves 2, running off a list of 4 leaves 4, and an empty
	 * list gives 0.
	 */
	public final boolean containsSorted(int type, int variant) {
		boolean found = false;
		this.cursor = -1;

		for (GridCell cell = this.head; cell != null; cell = cell.next) {
			++this.cursor;
			if (cell.type == type && cell.variant == variant) {
				found = true;
				return found;
			}

			if (cell.variant > variant || cell.variant == variant && cell.type < type) {
				return found;
			}
		}

		++this.cursor;
		return found;
	}
}
