/*
 * Turns vertical drags into scroll offsets, which are static fields on GameClient, and keeps each
 * offset inside its list's bounds for the current game state. updateScroll first applies the drag
 * through isScrollActive. That call adds one fifth of the vertical distance from the drag end
 * point to the offset that belongs to the active state or dialog. Only when it reports active does
 * updateScroll run every clamp in a fixed order. Each clamp checks its own state number and flags,
 * so most leave their offset alone on a given call. The public extent, view and area fields give
 * the sizes the clamps subtract to get their limits.
 */
package unnamed;

public class DragScroller {
   /**
    * Rectangle of the world-state task list: drags count only inside it, clampDragScroll needs the
    * touch still held in it, and scrollAreaH is the visible height.
    */
   public static int scrollAreaX;
   public static int scrollAreaY;
   public static int scrollAreaW;
   public static int scrollAreaH;
   /**
    * Each Extent/View pair is subtracted in one clamp as extent minus view; only a negative
    * difference allows scrolling, down to that value.
    */
   public static int scrollExtentS;
   public static int scrollViewS;
   public static int scrollExtentA;
   public static int scrollViewA;
   /**
    * clampSlotScroll uses scrollPosX - scrollPosY as the limit for states 2 and 21.
    */
   public static int scrollPosX;
   public static int scrollPosY;
   public static int scrollExtentD;
   public static int scrollViewD;
   /**
    * Visible minus content height gives the chat limit: 200 visible and 350 content allow
    * listScrollY from -150 to 0.
    */
   public static int chatVisibleHeight;
   public static int chatContentHeight;
   public static int scrollExtentE;
   public static int scrollViewE;

   public static void resetScroll() {
      // Clears drag, list offset and last touch point; the task-list, picker and state-39 offsets
      // keep their values.
      GameClient.dragDeltaY = 0;
      GameClient.listScrollY = 0;
      GameClient.lastTouchX = 0;
      GameClient.lastTouchY = 0;
   }

   public static void updateScroll(int x, int y) {
      // When input or trade is open isScrollActive zeroes the offsets and returns false, so no
      // clamp runs.
      if(isScrollActive(x, y)) {
         clampWheelScroll();
         clampSideScroll();
         clampSlotScroll();
         clampListScroll();
         clampDragScroll();
         clampPanelScroll();
         clampDetailScroll();
         clampChatScroll();
         clampBottomScroll();
      }
   }

   private static void clampChatScroll() {
      if(GameClient.gameState == 23) {
         // All the clamps below follow one rule: with range r < 0 the offset is held in [r, 0],
         // otherwise it is 0. For r = -150, an offset of -180 becomes -150 and 10 becomes 0.
         int range = chatVisibleHeight - chatContentHeight;
         if(range < 0) {
            if(GameClient.listScrollY >= 0) {
               GameClient.listScrollY = 0;
            } else if(GameClient.listScrollY <= range) {
               GameClient.listScrollY = range;
            }
         } else {
            GameClient.listScrollY = 0;
         }
      }

   }

   private static boolean isScrollActive(int x, int y) {
      boolean active = false;
      if(GameClient.isDialogOpen && !GameClient.isPaused) {
         // The picker offset follows the drag whenever a dialog is open and not paused, even when
         // input or trade is open. Integer division truncates toward zero: a 12-pixel move gives
         // 2, and -4 gives 0.
         GameClient.pickerScrollY += (y - GameClient.instance.dragEndY) / 5;
      }

      if(!GameClient.isInputOpen && !GameClient.isTradeOpen) {
         switch(GameClient.gameState) {
         case 2:
         case 21:
         case 23:
         case 40:
         case 44:
         case 300:
            if(!GameClient.isPaused) {
               GameClient.listScrollY += (y - GameClient.instance.dragEndY) / 5;
            }
            break;
         // On the world screen the task list scrolls only while isNetworkBusy is set and the point
         // lies in the scroll area.
         case GameClient.STATE_WORLD:
            if(GameClient.isNetworkBusy && ImageTools.isInsideRect(x, y, scrollAreaX, scrollAreaY, scrollAreaW, scrollAreaH)) {
               GameClient.taskListScrollY += (y - GameClient.instance.dragEndY) / 5;
            }
            break;
         case 28:
            // State 28 returns before active is set, so its clamps run only while paused.
            return GameClient.isPaused;
         case 39:
            // While input is pending, state 39 discards the drag and leaves state39ScrollY
            // unchanged.
            if(!GameClient.hasPendingInput()) {
               GameClient.state39ScrollY += (y - GameClient.instance.dragEndY) / 5;
               break;
            }
            GameClient.dragDeltaY = 0;
            break;
         default:
            // In other states listScrollY simply follows dragDeltaY.
            GameClient.listScrollY = GameClient.dragDeltaY;
            break;
         }
         active = true;
      } else {
         // Offsets are zeroed so an open input or trade view starts unscrolled.
         GameClient.dragDeltaY = 0;
         GameClient.listScrollY = 0;
      }

      return active;
   }

   private static void clampListScroll() {
      if(GameClient.isTradeOpen && GameClient.instance.messageLines != null && GameClient.gameState == GameClient.STATE_WORLD) {
         // Nine lines fit. With fontHeight 20 and 12 lines the range is -60, so dragDeltaY may go
         // from -60 to 0.
         int range = GameClient.fontHeight * (9 - GameClient.instance.messageLines.length);
         if(range < 0) {
            int limit = range / GameClient.fontHeight * GameClient.fontHeight;
            if(GameClient.dragDeltaY >= 0) {
               GameClient.dragDeltaY = 0;
            }

            if(GameClient.dragDeltaY <= limit) {
               GameClient.dragDeltaY = limit;
            }

            if(GameClient.dragDeltaY >= Math.abs(limit)) {
               GameClient.dragDeltaY = Math.abs(limit);
            }
         } else {
            GameClient.dragDeltaY = 0;
         }
      }

   }

   private static void clampSlotScroll() {
      if(!GameClient.isPaused && !GameClient.isTradeOpen) {
         switch(GameClient.gameState) {
         case 2:
         case 21:
            int range = scrollPosX - scrollPosY;
            // Dialog type decides which offset is clamped: none or an unlisted type clamps
            // listScrollY; the six listed types clamp dragDeltaY.
            Dialog dialog = GameClient.instance.uiDialog.getActive();
            // These dialog types clamp dragDeltaY. All other types fall through and clamp listScrollY.
            boolean scrollsVertically = false;
            if(dialog != null) {
               switch(dialog.type) {
               case 1:
               case 2:
               case 18:
               case 19:
               case 22:
               case 26:
                  scrollsVertically = true;
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 15:
               case 16:
               case 17:
               case 20:
               case 21:
               case 23:
               case 24:
               case 25:
               case 27:
               }
            }

            if(!scrollsVertically) {
               if(range < 0) {
                  if(GameClient.listScrollY >= 0) {
                     GameClient.listScrollY = 0;
                  } else if(GameClient.listScrollY <= range) {
                     GameClient.listScrollY = range;
                  }
               } else {
                  GameClient.listScrollY = 0;
               }
            } else if(range < 0) {
               if(GameClient.dragDeltaY >= 0) {
                  GameClient.dragDeltaY = 0;
               } else if(GameClient.dragDeltaY <= range) {
                  GameClient.dragDeltaY = range;
               }
            } else {
               GameClient.dragDeltaY = 0;
            }
         // After clamping, control falls into these empty labels; other states change nothing.
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 42:
         case 43:
         default:
         }
      }

   }

   private static void clampBottomScroll() {
      // Applies only to state 40 with panelMode 1.
      if(GameClient.gameState == 40 && GameClient.instance.panelMode == 1) {
         int range = scrollExtentE - scrollViewE;
         if(range < 0) {
            if(GameClient.listScrollY >= 0) {
               GameClient.listScrollY = 0;
            } else if(GameClient.listScrollY <= range) {
               GameClient.listScrollY = range;
            }
         } else {
            GameClient.listScrollY = 0;
         }
      }

   }

   private static void clampPanelScroll() {
      if(!GameClient.isPaused) {
         switch(GameClient.gameState) {
         case 44:
         case 300:
            // The span is doubled: extent 100 and view 160 give -120, so listScrollY may go down
            // to -120.
            int range = (scrollExtentA - scrollViewA) * 2;
            if(range < 0) {
               if(GameClient.listScrollY >= 0) {
                  GameClient.listScrollY = 0;
               } else if(GameClient.listScrollY <= range) {
                  GameClient.listScrollY = range;
               }
            } else {
               GameClient.listScrollY = 0;
            }
         // States 44 and 300 fall through into the empty default.
         default:
         }
      }
   }

   private static void clampDetailScroll() {
      if(GameClient.gameState == 39) {
         // State 39 has its own offset, separate from listScrollY.
         int range = scrollExtentD - scrollViewD;
         if(range < 0) {
            if(GameClient.state39ScrollY >= 0) {
               GameClient.state39ScrollY = 0;
            } else if(GameClient.state39ScrollY <= range) {
               GameClient.state39ScrollY = range;
            }
         } else {
            GameClient.state39ScrollY = 0;
         }
      }

   }

   private static void clampDragScroll() {
      // Runs only while the touch is still held inside the task-list area and rows exist.
      if(GameClient.isNetworkBusy && GameClient.instance.listRows != null && GameClient.gameState == GameClient.STATE_WORLD && GameClient.isHeldIn(scrollAreaX, scrollAreaY, scrollAreaW, scrollAreaH)) {
         // Each row is fontHeight + 5 high. Example: 10 rows of 20 in a 150-high area gives range
         // -50.
         int contentHeight = GameClient.instance.listRows.length * (GameClient.fontHeight + 5);
         int range = scrollAreaH - contentHeight;
         if(range < 0) {
            if(GameClient.taskListScrollY >= 0) {
               GameClient.taskListScrollY = 0;
            } else if(GameClient.taskListScrollY <= range) {
               GameClient.taskListScrollY = range;
            }
         } else {
            GameClient.taskListScrollY = 0;
         }
      }

   }

   private static void clampSideScroll() {
      if(GameClient.isDialogOpen && !GameClient.isPaused) {
         // Limits the dialog picker offset to its own extent and view pair.
         int range = scrollExtentS - scrollViewS;
         if(range < 0) {
            if(GameClient.pickerScrollY >= 0) {
               GameClient.pickerScrollY = 0;
            } else if(GameClient.pickerScrollY <= range) {
               GameClient.pickerScrollY = range;
            }
         } else {
            GameClient.pickerScrollY = 0;
         }
      }

   }

   private static void clampWheelScroll() {
      if(GameClient.isPaused) {
         int range = GameClient.fontHeight * (9 - GameClient.instance.wrappedLines.length);
         if(range < 0) {
            // range is already a multiple of fontHeight, so limit equals range. This division is
            // reached only when range < 0, so fontHeight is non-zero here.
            int limit = range / GameClient.fontHeight * GameClient.fontHeight;
            // long lists scroll faster
            if(Math.abs(limit) >= 300) {
               // Scales the drag by the whole hundreds of the limit: a limit of -400 gives factor
               // 4, so a -10 drag becomes -40 before clamping to [-400, 0]; -350 gives factor 3.
               GameClient.dragDeltaY *= Math.abs(limit) / 100;
            }

            if(GameClient.dragDeltaY > 0) {
               GameClient.dragDeltaY = 0;
            } else if(GameClient.dragDeltaY <= limit) {
               GameClient.dragDeltaY = limit;
            } else if(GameClient.dragDeltaY >= Math.abs(limit)) {
               GameClient.dragDeltaY = Math.abs(limit);
            }
         } else {
            GameClient.dragDeltaY = 0;
         }
      }

   }
}
