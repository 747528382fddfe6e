/*
 * Represents one card that lives in a CellList and animates between screen zones. startMove works
 * out the destination from the card's position in the target list, a per-frame step and a dirty
 * rectangle, and picks a transition animation; update then runs every frame to advance the move,
 * or when idle to put the card on its slot, and syncSprite renders it. setAnimation picks the
 * resting sheet and sequence by zone and, on first use, fills the static card dimensions that all
 * layout math shares. The static movingCount and bound fields are shared by every card in flight.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class GridCell implements ScreenSizes {
	/**
	 * Cycles through the five shake offsets so successive number cards landing in zone 5 scatter
	 * around the centre.
	 */
	private static int shakeCounter;
	private int animId;
	private static int[] shakeOffsetX = {-9, -3, 7, 12, 2};
	private static int[] shakeOffsetY = {-10, 3, -14, -3, -7};
	private SoundQueue sprite;
	SoundQueue overlaySprite;
	private BitmapFont image;
	private int regionTop;
	private int regionRight;
	private int regionLeft;
	private int regionBottom;
	private int targetX;
	private int targetY;
	private int stepX;
	private int stepY;
	private int moveFrames;
	public int y;
	public int x;
	public int type;
	public int state;
	public int variant;
	public int delayFrames;
	public int position;
	public GridCell next;
	public GridCell prev;
	public boolean moving;
	public boolean placed;
	public static int movingCount;
	/**
	 * Union of the paths of all moving cards; collapses to the screen centre point when none are
	 * moving.
	 */
	public static int boundRight;
	public static int boundBottom;
	public static int boundLeft;
	public static int boundTop;
	/**
	 * Filled once from frame 0 of the first card image in setAnimation; slotStep is a third of the
	 * width and smallSlotStep a quarter of that, e.g. width 60 gives 20 and 5.
	 */
	public static int itemHeight;
	public static int itemWidth;
	public static int slotStep;
	public static int smallSlotStep;
	public static boolean scrollMode;
	/**
	 * 0 to 4 for a scattered landing spot, 5 for the centred one; indexes slots.
	 */
	private int slotIndex;
	/**
	 * Per landing spot, the last card that finished arriving as the discard pile tail; the card it
	 * replaces loses placed, so CellList.updateItems skips it outside zone 4.
	 */
	public static GridCell[] slots;

	public GridCell() {
		animId = -1;
	}

	/**
	 * Only zones 0 and 5 tint by variant: variant v uses palette v-1, or v+3 when the card's state
	 * is not 1 and dimming is on; variant 0 keeps its palette, and other zones reset to palette 0.
	 */
	private void applyPalette(int zone) {
		if (zone == 0 || zone == 5) {
			if (variant != 0) {
				if (state == 1 || !GameController.dimUnplayable) {
					image.setPalette(variant - 1);
				} else {
					image.setPalette((variant - 1) + 4);
				}
			}
		} else {
			image.setPalette(0);
		}
	}

	private void setPosition(int newX, int newY) {
		x = newX;
		y = newY;
		sprite.anchorX = x;
		sprite.anchorY = y;
	}

	public final void startMove(int frames, int sourceZone, CellList list) {
		// Counted only on the idle-to-moving change, so restarting a move does not count the card
		// twice.
		if (!moving) {
			++movingCount;
		}
		moving = true;

		moveFrames = frames;
		int zone = list.zone;
		if (zone != 5) {
			int count = list.size;
			int selected = list.owner.cursor;
			int offset;
			// For player 0, zone 0 reserves one extra full slotStep for the raised selected card,
			// which the walk below adds after it.
			if (zone == 0) {
				int span;
				if (count > 5) {
					if (GameController.currentPlayer == 0) {
						span = itemWidth + (slotStep * 5) + (smallSlotStep * (count - 5));
					} else {
						span = itemWidth + (slotStep << 2) + (smallSlotStep * (count - 5));
					}
				} else if (GameController.currentPlayer == 0) {
					span = itemWidth + slotStep * count;
				} else {
					span = itemWidth + slotStep * (count - 1);
				}

				offset = GLLib.screenWidth - span >> 1;
			} else {
				int span;
				if (count > 5) {
					span = (itemWidth + (slotStep << 2)) + smallSlotStep * (count - 5);
				} else {
					span = itemWidth + slotStep * (count - 1);
				}

				// Zones 2 and 3 place the first card at the far end of the row and step backwards
				// toward the start.
				if (zone == 2) {
					offset = (span + GLLib.screenWidth >> 1) - itemWidth;
				} else if (zone == 1) {
					offset = GLLib.screenHeight - span - 20 >> 1;
				} else {
					offset = (span + GLLib.screenHeight - 20 >> 1) - itemWidth;
				}
			}

			GridCell cell = list.head;

			// Walks from the head adding each following card's spacing until it reaches the cell
			// whose position equals this card's; offset is then its coordinate along the row.
			while (cell != null) {
				if (cell.position == position) {
					switch (zone) {
						case 0:
							targetX = offset;
							targetY = GLLib.screenHeight - itemHeight;
							break;
						case 1:
							targetX = -20;
							targetY = offset;
							break;
						case 2:
							targetX = offset;
							targetY = -20;
							break;
						case 3:
							targetX = GLLib.screenWidth - itemHeight + 20;
							targetY = offset;
							break;
						default:
							break;
					}
					break;
				}

				cell = cell.next;
				if (cell != null) {
					if (zone == 0 && cell.position == selected + 1 && GameController.currentPlayer == 0) {
						offset += cell.spacingFor(selected, count, zone == 0);
						offset += slotStep;
					} else if (zone == 0 || zone == 1) {
						offset += cell.spacingFor(selected, count, zone == 0);
					} else {
						offset -= cell.spacingFor(selected, count, zone == 0);
					}
				}
			}
		} else {
			// Number cards (type 9 or less) landing in zone 5 get a shaken centre spot; others
			// land dead centre in spot 5.
			if (type <= 9) {
				targetX = (GLLib.screenWidth - itemWidth >> 1) + shakeOffsetX[shakeCounter % 5];
				targetY = (GLLib.screenHeight - itemHeight >> 1) + shakeOffsetY[shakeCounter % 5];
				slotIndex = shakeCounter % 5;
				placed = true;
				++shakeCounter;
			} else {
				targetX = GLLib.screenWidth - itemWidth >> 1;
				targetY = GLLib.screenHeight - itemHeight >> 1;
				placed = true;
				slotIndex = 5;
			}
		}

		// The step is truncated, e.g. 100 pixels over 8 frames moves 12 per frame; once idle,
		// update puts the card on its exact slot.
		if (moveFrames != 0) {
			stepX = (targetX - x) / moveFrames;
			stepY = (targetY - y) / moveFrames;
			int edge;
			if (targetX < x) {
				edge = targetX;
			} else {
				edge = x;
			}

			regionLeft = edge;
			if (targetY < y) {
				edge = targetY;
			} else {
				edge = y;
			}

			regionTop = edge;
			if (targetX > x) {
				edge = targetX;
			} else {
				edge = x;
			}

			regionRight = edge + itemHeight;
			if (targetY > y) {
				edge = targetY;
			} else {
				edge = y;
			}

			regionBottom = edge + itemHeight;
			// The first card to start moving seeds the shared bound; later ones grow it with
			// unionRect.
			if (movingCount == 1) {
				boundLeft = regionLeft;
				boundTop = regionTop;
				boundRight = regionRight;
				boundBottom = regionBottom;
			} else {
				int[] merged = GameController.unionRect(regionLeft, regionTop, regionRight, regionBottom, boundLeft, boundTop, boundRight, boundBottom);
				boundLeft = merged[0];
				boundTop = merged[1];
				boundRight = merged[2];
				boundBottom = merged[3];
			}
		}

		int targetZone = list.zone;
		sprite.setSource(GameController.spriteSheets[23]);
		// Cards leaving zone 4 keep sheet 23 with no transition sequence. Moves into zone 5 use
		// animation variant*3 + (sourceZone-1), e.g. variant 2 from zone 3 gives 8, except from
		// zone 0, which returns with no sequence.
		if (sourceZone != 4) {
			if (targetZone == 5) {
				sprite.setSource(GameController.spriteSheets[25]);
				if (sourceZone == 0) {
					return;
				}

				animId = variant * 3 + (sourceZone - 1);
			} else if (sourceZone == 0) {
				sprite.setSource(GameController.spriteSheets[25]);
				switch (targetZone) {
					case 1:
						animId = variant + 20;
						break;
					case 2:
						animId = variant + 20;
						break;
					case 3:
						animId = variant + 20;
						break;
					default:
						break;
				}
			} else if (targetZone == 0) {
				sprite.setSource(GameController.spriteSheets[25]);
				switch (sourceZone) {
					case 1:
						animId = variant + 25;
						break;
					case 2:
						animId = variant + 25;
						break;
					case 3:
						animId = variant + 25;
						break;
					default:
						break;
				}
			} else if (sourceZone == 1 && targetZone == 2) {
				animId = 9;
			} else if (sourceZone == 2 && targetZone == 1) {
				animId = 11;
			} else if (sourceZone == 2 && targetZone == 3) {
				animId = 12;
			} else if (sourceZone == 3 && targetZone == 2) {
				animId = 13;
			} else if (sourceZone == 1 && targetZone == 3) {
				animId = 10;
			} else if (sourceZone == 3 && targetZone == 1) {
				animId = 14;
			}

			sprite.setSequence(animId, 1);
		}
	}

	public final void setAnimation(int zone) {
		// Skipped while a transition animation is still playing, so the resting look does not cut
		// it short.
		if (!moving || animId < 0 || sprite.isDone()) {
			// Zone 0 uses the face sheets only when the current player's seatIndex is not 0 or
			// drawMode is 0; otherwise it falls to the last branch and gets sequence 5.
			if (zone == 0 && (GameController.players[GameController.currentPlayer].seatIndex != 0 || GameController.players[GameController.currentPlayer].drawMode == 0)) {
				if (variant == 0) {
					image = GameController.spriteSheets[23];
					if (image != null && sprite == null) {
						sprite = new SoundQueue(image, x, y);
					}

					sprite.setSource(image);
					if (state == 0 && GameController.dimUnplayable) {
						// Variant 0 cards use sequence type-13 on sheet 23, plus 2 for the dimmed
						// look, so type 14 maps to 1 or 3.
						sprite.setSequence(type - 13 + 2, -1);
					} else {
						sprite.setSequence(type - 13, -1);
					}
				} else {
					image = GameController.spriteSheets[24];
					if (image != null && sprite == null) {
						sprite = new SoundQueue(image, x, y);
					}

					sprite.setSource(image);
					sprite.setSequence(type, -1);
				}
			} else if (zone == 5) {
				if (variant == 0) {
					image = GameController.spriteSheets[23];
					if (image != null && sprite == null) {
						sprite = new SoundQueue(image, x, y);
					}

					sprite.setSource(image);
					sprite.setSequence(type - 13, -1);
				} else {
					image = GameController.spriteSheets[24];
					if (image != null && sprite == null) {
						sprite = new SoundQueue(image, x, y);
					}

					sprite.setSource(image);
					sprite.setSequence(type, -1);
				}
			} else if (zone == 4) {
				image = GameController.spriteSheets[23];
				if (image != null && sprite == null) {
					sprite = new SoundQueue(image, x, y);
				}

				sprite.setSource(image);
				sprite.setSequence(4, -1);
				if (type == 14 || type == 13) {
					variant = 0;
				}

				if (GameController.isTallScreen()) {
					this.setPosition(0, 480);
				} else {
					this.setPosition(0, ScreenSizes.screenCenterY + 28);
				}
			} else {
				image = GameController.spriteSheets[23];
				if (image != null && sprite == null) {
					sprite = new SoundQueue(image, x, y);
				}

				sprite.setSource(image);
				sprite.setSequence(6 + (zone - 1), -1);
			}

			if (itemWidth == 0 || itemHeight == 0) {
				itemWidth = image.getFrameWidth(0);
				itemHeight = image.getFrameHeight(0);
				slotStep = itemWidth / 3;
				smallSlotStep = slotStep >> 2;
			}
		}

	}

	/**
	 * Returns the gap before this card. Over five cards the selected card's neighbours stay wide:
	 * with count 10 and selected 5, positions 4 to 7 get slotStep and the rest smallSlotStep; near
	 * the start positions below 5, near the end positions above count-5, keep full steps.
	 */
	public final int spacingFor(int selected, int count, boolean horizontal) {
		if (count <= 5) {
			return slotStep;
		} else if (horizontal && GameController.gameMode == 1 && GameController.playerCount == 4 && GameController.players[GameController.currentPlayer].cardRow.zone == 0) {
			GridCell previous = prev;
			return previous != null && previous.variant != variant ? slotStep : smallSlotStep;
		} else if (count - 1 - selected > 2 && selected > 2) {
			if (position <= selected && position + 2 > selected) {
				return slotStep;
			} else {
				return position > selected && selected + 2 >= position ? slotStep : smallSlotStep;
			}
		} else if (selected <= 2) {
			return position < 5 ? slotStep : smallSlotStep;
		} else {
			return position > count - 5 ? slotStep : smallSlotStep;
		}
	}

	public final void update(int zone, int slotX, int selectedPosition) {
		if (moving) {
			// delayFrames holds the card still before it starts moving.
			if (delayFrames > 0) {
				--delayFrames;
				this.applyPalette(zone);
			} else {
				// Once the transition sequence ends, the resting sequence for the zone is
				// restored.
				if (sprite.animIndex == animId && sprite.isDone()) {
					animId = -1;
					this.setAnimation(zone);
				}

				if (--moveFrames <= 0) {
					moving = false;
					// The last card to finish requests a redraw and collapses the shared bound to
					// the centre point.
					if (--movingCount == 0) {
						GameController.needsRedraw = true;
						boundLeft = ScreenSizes.screenCenterX;
						boundTop = ScreenSizes.screenCenterY;
						boundRight = ScreenSizes.screenCenterX;
						boundBottom = ScreenSizes.screenCenterY;
					}

					stepX = 0;
					stepY = 0;
					moveFrames = 0;
					// A pending card of type 7 or 0 reaching zone 5 with an action pending and no
					// popup moves the game to phase 7.
					if (GameController.isPlayPhase() && GameController.pendingCard != null && (GameController.pendingCard.type == 7 || GameController.pendingCard.type == 0) && GameController.pendingAction != -1 && GameController.activePopup == null && zone == 5) {
						GameController.setPhase(7);
					}

					if (this == GameController.pendingCard) {
						GameController.pendingCard = null;
					}

					// Only the new discard pile tail reports the play and claims its landing spot,
					// unplacing the card previously there.
					if (this == GameController.discardPile.tail) {
						GameController.onCardPlayed(type, variant);
						if (slots[slotIndex] != null) {
							slots[slotIndex].placed = false;
						}

						slots[slotIndex] = this;
					}
				}

				// On the finishing frame the steps are already zero, so this only refreshes the
				// sprite anchor.
				this.setPosition(x + stepX, y + stepY);
				if (sprite != null) {
					sprite.update(GLLib.frameDt);
				}

				this.applyPalette(zone);
			}
		} else {
			switch (zone) {
				case 0:
					// The bottom hand reacts to selection only for seat 0 with no pending draws,
					// idle flag or blocked play; otherwise cards rest flat at slotX.
					if (GameController.players[GameController.currentPlayer].seatIndex == zone
							&& !GameController.players[GameController.currentPlayer].idleFlag
							&& !GameController.players[GameController.currentPlayer].pendingDrawTwo
							&& !GameController.players[GameController.currentPlayer].pendingDrawFour
							&& !GameController.players[GameController.currentPlayer].blockedPlay) {
						// Scroll mode eases instead of jumping. The raise height is
						// (2*slotStep)/3, plus 6 for handStyle 1; with slotStep 20 the selected
						// card rises 3 pixels per frame to 13 or 19, others sink 5 per frame to
						// the floor, and x approaches slotX by 5 and snaps when closer.
						if (scrollMode) {
							if (selectedPosition == position) {
								if (GameController.handStyle == 1) {
									if (y > GLLib.screenHeight - itemHeight - (((slotStep << 1) / 3) + 6)) {
										this.setPosition(x, y - ((slotStep << 1) / 3) / 4);
									}

									if (y <= GLLib.screenHeight - itemHeight - (((slotStep << 1) / 3) + 6)) {
										this.setPosition(x, GLLib.screenHeight - itemHeight - (((slotStep << 1) / 3) + 6));
									}
								} else {
									if (y > GLLib.screenHeight - itemHeight - ((slotStep << 1) / 3)) {
										this.setPosition(x, y - ((slotStep << 1) / 3) / 4);
									}

									if (y <= GLLib.screenHeight - itemHeight - ((slotStep << 1) / 3)) {
										this.setPosition(x, GLLib.screenHeight - itemHeight - ((slotStep << 1) / 3));
									}
								}
							} else if (GameController.handStyle == 1) {
								if (y < GLLib.screenHeight - itemHeight) {
									this.setPosition(x, y + slotStep / 4);
								}

								if (y >= GLLib.screenHeight - itemHeight) {
									this.setPosition(x, GLLib.screenHeight - itemHeight);
								}
							} else {
								if (y < GLLib.screenHeight - itemHeight) {
									this.setPosition(x, y + slotStep / 4);
								}

								if (y >= GLLib.screenHeight - itemHeight) {
									this.setPosition(x, GLLib.screenHeight - itemHeight);
								}
							}

							if (x < slotX) {
								x += slotStep / 4;
							} else if (x > slotX) {
								x -= slotStep / 4;
							}

							if (Math.abs(x - slotX) < slotStep / 4) {
								this.setPosition(slotX, y);
							}
						} else if (selectedPosition == position) {
							if (GameController.handStyle == 1) {
								this.setPosition(slotX, GLLib.screenHeight - itemHeight - (((slotStep << 1) / 3) + 6));
							} else {
								this.setPosition(slotX, GLLib.screenHeight - itemHeight - ((slotStep << 1) / 3));
							}
						} else {
							this.setPosition(slotX, GLLib.screenHeight - itemHeight);
						}
					} else {
						this.setPosition(slotX, GLLib.screenHeight - itemHeight);
					}
					break;
				// For the side zones slotX is the coordinate along the column, so it becomes y.
				case 1:
					this.setPosition(-20, slotX);
					break;
				case 2:
					this.setPosition(slotX, -20);
					break;
				case 3:
					this.setPosition(GLLib.screenWidth - itemHeight + 20, slotX);
					break;
				case 4:
					if (GameController.isTallScreen()) {
						this.setPosition(0, 480);
					} else {
						this.setPosition(0, ScreenSizes.screenCenterY + 28);
					}
					break;
				case 5:
					// A number card with a scattered target stays there; anything else is centred.
					if (targetX != 0 && targetY != 0 && type <= 9) {
						this.setPosition(targetX, targetY);
					} else {
						this.setPosition(GLLib.screenWidth - itemWidth >> 1, GLLib.screenHeight - itemHeight >> 1);
					}
					break;
				default:
					break;
			}

			if (sprite != null) {
				sprite.update(GLLib.frameDt);
			}

			// The overlay sprite is dropped once the card is outside zone 0.
			if (zone != 0 && overlaySprite != null) {
				overlaySprite = null;
			}

			if (overlaySprite != null && overlaySprite.animIndex >= 0) {
				overlaySprite.update(GLLib.frameDt);
			}

			this.applyPalette(zone);
		}

	}

	/**
	 * Copies the position to the sprite anchors before rendering; the overlay is rendered on top
	 * only when it has a sequence set.
	 */
	public final void syncSprite() {
		sprite.anchorX = x;
		sprite.anchorY = y;
		sprite.renderAtCurrentFrame();
		if (overlaySprite != null && overlaySprite.animIndex >= 0) {
			overlaySprite.anchorX = x;
			overlaySprite.anchorY = y;
			overlaySprite.renderAtCurrentFrame();
		}

	}

	static {
		movingCount = 0;
		int bound = ScreenSizes.screenCenterX;
		boundRight = bound;
		boundLeft = bound;
		bound = ScreenSizes.screenCenterY;
		boundBottom = bound;
		boundTop = bound;
		slots = new GridCell[6];
	}
}
