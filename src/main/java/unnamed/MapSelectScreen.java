/*
 * Shows a map picker: count markers drawn at fixed points from an eight-entry table, two corner
 * buttons that return to MainMenuScreen in state 0 or 1, and a bobbing marker over the selected
 * map. loadData reads the selection and count, reloads the icons and opens screen 330. After that,
 * draw handles taps each frame: a first tap selects a map and a tap on the already selected map
 * sends an entry request. reset drops all images, so loadIcons has to run again before the next
 * draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapSelectScreen
    implements Screen
{

    private MapSelectScreen()
    {
    }

    public static MapSelectScreen getInstance()
    {
        if(instance == null)
        {
            instance = new MapSelectScreen();
            instance.loadIcons();
        }
        return instance;
    }

    @Override
    public void reset()
    {
        // Releases the three image references; loadIcons, run by getInstance and loadData, loads
        // them again.
        selectedIcon = null;
        mapIcons = null;
        bg = null;
    }

    @Override
    public void onKeyPress(int key)
    {
    }

    @Override
    public void onTouch(int x, int y)
    {
    }

    public void loadData(DataInputStream input)
        throws IOException
    {
        // After both reads, selected equals count - 1, so with a count of 3 the third map starts
        // selected.
        selected = input.readShort();
        count = input.readShort();
        selected = count - 1;
        loadIcons();
        showMap();
    }

    @Override
    public int getId()
    {
        return 0;
    }

    @Override
    public void onDrag(int x, int y)
    {
    }

    @Override
    public void onRelease(int x, int y)
    {
    }

    /**
     * Loads one icon per entry in positions, each named from GameView.pngDir plus "m" and the
     * index (m0 to m7).
     */
    public void loadIcons()
    {
        selectedIcon = MenuScreen.getSmallIcon(220);
        bg = MenuScreen.getSmallIcon(221);
        mapIcons = new Image[positions.length];
        for(int i = 0; i < mapIcons.length; i++)
            mapIcons[i] = ImageUtil.loadImage((new StringBuilder(GameView.pngDir)).append("m").append(i).toString());

    }

    public void draw()
    {
        Image background = MenuScreen.getSmallIcon(9);
        ImageUtil.drawImage(GameClient.gfx, background, GameClient.screenWidth / 2, GameClient.screenHeight / 2, 3);
        GameClient.screenRenderer.resetClip();
        // The left corner button uses image 110 for both its size and its hit area. The right
        // button draws image 111 but takes its placement and hit area from 110's size.
        GameClient.gfx.drawImage(MainMenuScreen.loadImage("110"), 5, GameClient.screenHeight - MainMenuScreen.loadImage("110").getHeight() - 5, 0);
        if(GameClient.hitTestArea(5, GameClient.screenHeight - MainMenuScreen.loadImage("110").getHeight() - 5, MainMenuScreen.loadImage("110").getWidth(), MainMenuScreen.loadImage("110").getHeight()))
        {
            GameClient.instance.goBack();
            MainMenuScreen.getInstance().setState(0);
        }
        GameClient.gfx.drawImage(MainMenuScreen.loadImage("111"), GameClient.screenWidth - MainMenuScreen.loadImage("110").getWidth() - 5, GameClient.screenHeight - MainMenuScreen.loadImage("110").getHeight() - 5, 0);
        if(GameClient.hitTestArea(GameClient.screenWidth - MainMenuScreen.loadImage("110").getWidth() - 5, GameClient.screenHeight - MainMenuScreen.loadImage("110").getHeight() - 5, MainMenuScreen.loadImage("110").getWidth(), MainMenuScreen.loadImage("110").getHeight()))
        {
            GameClient.instance.goBack();
            MainMenuScreen.getInstance().setState(1);
        }
        // Only the first count entries are drawn and hit-tested, and positions holds eight, so
        // count must not exceed eight.
        for(int i = 0; i < count; i++)
        {
            short px = positions[i][0];
            int py = positions[i][1];
            // tapping the already selected map enters it, tapping another one selects it
            if(GameClient.hitTestArea(px - 10, py - 10, 20, 40))
                if(i == selected)
                {
                    StageSelectScreen.getInstance().hasDetail = false;
                    // The request carries the 1-based map number and then selected, which equals i
                    // at this point; StageSelectScreen's hasDetail is cleared first.
                    GameClient.netConnection.handleRequest(GameClient.netConnection, (new StringBuilder("S:14220&")).append(i + 1).append("&").append(selected).toString());
                } else
                {
                    selected = i;
                }
            ImageUtil.drawImage(GameClient.gfx, bg, px, py, 3);
            ImageUtil.drawImage(GameClient.gfx, mapIcons[i], px, py + 16, 3);
        }

        try
        {
            // The marker sits 19 pixels above the point when frameCounter is a multiple of 8 and
            // 21 pixels above otherwise. An out-of-range selection, such as -1 when count is 0,
            // throws here; the selection then falls back to 0 and the trace is printed.
            ImageUtil.drawImage(GameClient.gfx, selectedIcon, positions[selected][0], (positions[selected][1] - 20) + (GameClient.frameCounter % 8 != 0 ? -1 : 1), 3);
        }
        catch(Exception e)
        {
            selected = 0;
            e.printStackTrace();
        }
    }

    public void showMap()
    {
        GameClient.instance.openScreen(330);
    }

    private static MapSelectScreen instance = null;
    /**
     * Centre points of the eight map markers as x then y, in screen pixels.
     */
    private static final short positions[][] = {
        new short[] {
            52, 197
        }, new short[] {
            98, 222
        }, new short[] {
            118, 260
        }, new short[] {
            176, 278
        }, new short[] {
            208, 232
        }, new short[] {
            270, 259
        }, new short[] {
            328, 239
        }, new short[] {
            127, 155
        }
    };
    private Image mapIcons[];
    private Image bg;
    private Image selectedIcon;
    /**
     * Index into positions of the highlighted map.
     */
    private int selected;
    /**
     * Number of maps drawn and hit-tested, read from the stream.
     */
    private int count;

}
