/*
 * Caches sprite animations by id at two levels. spriteCache holds one AnimatedSprite per id, and
 * frameCache holds frame arrays so a new sprite for a known id reuses loaded images. loadSprite
 * always builds a new looping sprite, taking frames from frameCache or loading and caching them.
 * getSprite returns the stored sprite or builds and stores one. Each instance also keeps a list of
 * active sprites; updateSprites draws each once per call and drops any that report finished.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SpriteCache implements Screen{
   private static Hashtable spriteCache = new Hashtable();
   private static Hashtable frameCache = new Hashtable();
   private Vector activeSprites = new Vector();

   public static AnimatedSprite loadSprite(int spriteId) {
      Enumeration keys = frameCache.keys();
      Image[] frames = null;

      // Linear scan over the keys; since keys are unique, at most one matches.
      while(keys.hasMoreElements()) {
         Integer key = (Integer)keys.nextElement();
         frames = key.intValue() == spriteId ? (Image[])frameCache.get(key) : frames;
      }

      AnimatedSprite sprite = new AnimatedSprite(GameView.spriteDir + spriteId);
      if(frames != null) {
         sprite.setFrames(frames);
      }

      if(frames == null) {
         // Frames are loaded only on a cache miss and then stored under this id.
         sprite.loadFrames();
         Image[] loadedFrames = sprite.getFrames();
         frameCache.put(new Integer(spriteId), loadedFrames);
      }

      // With repeat set, drawFrame wraps the timer back to 0 once it reaches the frame array
      // length.
      sprite.setRepeat(true);
      sprite.setInited(true);
      return sprite;
   }

   public static AnimatedSprite getSprite(int spriteId) {
      Integer key = new Integer(spriteId);
      AnimatedSprite sprite;
      if(spriteCache.containsKey(key)) {
         sprite = (AnimatedSprite)spriteCache.get(key);
      } else {
         sprite = loadSprite(spriteId);
         spriteCache.put(key, sprite);
      }

      return sprite;
   }

   public static void pruneCache() {
      Enumeration keys = frameCache.keys();

      while(keys.hasMoreElements()) {
         Integer key = (Integer)keys.nextElement();
         // Only frame arrays for ids 2000 and above are dropped; sprites already in spriteCache
         // keep their own frames.
         if(key.intValue() >= 2000) {
            frameCache.remove(key);
         }
      }

   }

   public void addSprite(AnimatedSprite sprite) {
      this.activeSprites.addElement(sprite);
   }

   public void updateSprites() {
      for(int i = 0; i < this.activeSprites.size(); ++i) {
         AnimatedSprite sprite = (AnimatedSprite)this.activeSprites.elementAt(i);
         sprite.drawFrame();
         if(sprite.isFinished()) {
            // i-- keeps the element that shifts into slot i from being skipped.
            this.activeSprites.removeElementAt(i--);
         }
      }

   }

   public int activeCount() {
      return this.activeSprites.size();
   }

   @Override
   public void reset() {
   }

   @Override
   public void onTouch(int x, int y) {
   }

   @Override
   public void onKeyPress(int key) {
   }

   @Override
   public void onRelease(int x, int y) {
   }

   @Override
   public void onDrag(int x, int y) {
   }

   @Override
   public int getId() {
      return 0;
   }
}
