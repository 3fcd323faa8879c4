/*
 * Draws an animated preview of the player. saveFrameState copies the player's frame state, and
 * drawPreview sets, draws and advances that copy instead of the player's own array. Until
 * saveFrameState runs, the copy is five zeros.
 */
package unnamed;

/**
 * Draws the player preview from a saved copy of the frame state.
 */
public class SkillBar {
   static short[] savedFrameState = new short[5];

   public static void saveFrameState() {
      // Resized to the player's frame state, replacing the initial five.
      savedFrameState = new short[GameClient.player.frameState.length];

      for (int i = 0; i < GameClient.player.frameState.length; ++i) {
         savedFrameState[i] = GameClient.player.frameState[i];
      }

   }

   public static boolean drawPreview(int x, int y, int direction, int pose) {
      // Only direction 1 is mirrored; 3 reuses the same frame offset unflipped, and values outside
      // 0 to 3 pass through unchanged.
      boolean flipped = direction == 1;
      // map the direction to the sprite's frame offset
      switch (direction) {
         case 0:
            direction = 2;
            break;
         case 1:
         case 3:
            direction = 1;
            break;
         case 2:
            direction = 0;
      }

      SpriteAnimation sprite = GameClient.player.getSprite();
      switch (pose) {
         case 0:
            // Example: type group 1 and direction 0 (mapped to 2) give 1 * 6 + 2 + 9 = 17. Poses
            // other than 0, 1 and 2 leave the frame state as it was.
            TextRenderer.setFrameState(sprite, savedFrameState, Actor.typeGroup(GameClient.instance.attrCopy[0]) * 6 + (direction + 9));
            break;
         case 1:
            TextRenderer.setFrameState(sprite, savedFrameState, direction + 0);
            break;
         case 2:
            TextRenderer.setFrameState(sprite, savedFrameState, direction + 6);
      }

      GameClient.screenRenderer.drawShadow(x, y);
      // The effect is placed 47 px below y.
      GameClient.player.spawnEffect(GameClient.player.mountType, x, y + 53 - 6);
      TextRenderer.drawSprite(sprite, x, GameClient.player.isSpecial() ? y - 8 : y, savedFrameState, flipped, GameClient.player.attributes);
      // Returns what advance reports after stepping the copy.
      return TextRenderer.advance(sprite, savedFrameState);
   }
}
