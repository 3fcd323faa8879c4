/*
 * Static routing of server records and input to panels. panelsById maps list types to
 * ItemListPanels for readPanelState and updateAll. activeListeners maps screen ids to screens, and
 * each dispatch method forwards only to the listener whose id equals GameClient.currentScreenId,
 * doing nothing if there is none. Both are Hashtables keyed by Integer, so a second registration
 * under the same key replaces the first.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

// 面板注册和管理 (Panel registry)
public class PanelRegistry {
    private static Hashtable panelsById = new Hashtable(); // 面板id映射表
    private static Hashtable activeListeners = new Hashtable(); // 监听器映射表

    // 更新所有面板
    public static void updateAll() {
        Enumeration eNum = panelsById.elements();

        while (eNum.hasMoreElements()) {
            Screen screen = (Screen) eNum.nextElement();
            // reset runs on every registered panel, whether or not it is on screen.
            screen.reset();
        }
    }

    public static void dispatchCommand(int command) {
        Integer listenerId = new Integer(GameClient.currentScreenId);
        if (activeListeners.containsKey(listenerId)) {
            ((Screen) activeListeners.get(listenerId)).onKeyPress(command);
        }
    }

    public static void dispatchTouchDown(int x, int y) {
        Integer listenerId = new Integer(GameClient.currentScreenId);
        if (activeListeners.containsKey(listenerId)) {
            ((Screen) activeListeners.get(listenerId)).onTouch(x, y);
        }
    }

    public static void register(int listType, ItemListPanel panel) {
        panel.listType = listType;
        Integer key = new Integer(listType);
        panelsById.put(key, panel);
        // Panels whose getId is 0 or less receive records but no key or touch events.
        if (panel.getId() > 0) {
            registerListener(panel);
        }
    }

    public static void unregister(ItemListPanel panel) {
        Integer key = new Integer(panel.getListType());
        // Only the data route is removed and any listener entry stays; whatever panel is now
        // registered under that type is removed, even if it is a different one.
        panelsById.remove(key);
    }

    // 读取面板状态数据
    public static void readPanelState(DataInputStream dataInputStream) {
        // The first byte selects the panel. For an unknown type the rest of the record is left
        // unread. Exceptions are logged, and awaitingReply is cleared either way.
        try {
            // 获取列表类型
            int listTypeId = dataInputStream.readByte();
            Integer key = new Integer(listTypeId);
            if (panelsById.containsKey(key)) {
                ItemListPanel panel = (ItemListPanel) panelsById.get(key);
                panel.loadData(dataInputStream);
                // dirty is set after loadData so the panel redraws with the new data.
                panel.dirty = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameClient.awaitingReply = false;
    }

    public static void registerListener(Screen screen) {
        Integer listenerId = new Integer(screen.getId());
        activeListeners.put(listenerId, screen);
    }

    public static void dispatchTouchMove(int x, int y) {
        Integer listenerId = new Integer(GameClient.currentScreenId);
        if (activeListeners.containsKey(listenerId)) {
            ((Screen) activeListeners.get(listenerId)).onDrag(x, y);
        }
    }

    public static void dispatchTouchUp(int x, int y) {
        Integer listenerId = new Integer(GameClient.currentScreenId);
        if (activeListeners.containsKey(listenerId)) {
            ((Screen) activeListeners.get(listenerId)).onRelease(x, y);
        }
    }
}
