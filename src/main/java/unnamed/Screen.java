package unnamed;

/**
 * A full-screen page or panel: the six input and lifecycle slots GameClient and PanelRegistry call.
 */
public interface Screen {
   void reset();

   void onKeyPress(int key);

   void onTouch(int x, int y);

   int getId();

   void onDrag(int x, int y);

   void onRelease(int x, int y);
}
