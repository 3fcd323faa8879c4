package unnamed;

/** The UI text and number tables (chat channels, chat menus, slot and stat labels, crowd limits). */
public class ChannelNames {
    /** Chat channel names by message type; also the network mode names by NetworkClient.getMode(). */
    public static final String[] names = new String[]{"综合", "私聊", "系统", "世界", "当前", "帮会", "队伍", "阵营", "喇叭", "附近", "系统", "公告", "系统"};
    /** Actions of each chat tab (tabs in ChatManager.chatTypes order), one per icon of OverlayMenu's itemIds row. */
    public static final String[][] menus = new String[][]{
        {"频道发言", "私聊", "查看此人", "邀请组队", "加为好友", "加黑名单"},
        {"查看资料"},
        {"频道发言", "查看资料", "私聊", "查看此人", "邀请组队", "加为好友", "加黑名单"},
        {"私聊", "查看资料", "查看此人", "邀请组队", "加为好友", "加黑名单"},
        {"频道发言", "查看资料", "私聊", "查看此人", "加为好友", "加黑名单"},
        {"频道发言", "查看资料", "私聊", "查看此人", "邀请组队", "加为好友", "加黑名单"}};
    /** Text of shortcut slots of type -1, by slot id. */
    public static final String[] labels = new String[]{"攻击", "目标", "拾取", "自动", "坐骑", "回城", "打坐", "采集"};
    public static final String[] skillNames = new String[]{"生命修炼", "魔法修炼", "攻击修炼", "防御修炼"};
    public static final String[] statNames = new String[]{"攻击", "防御", "命中", "闪避", "回血", "速度", "暴击", "回魔"};
    public static final String[] rankNames = new String[]{"普通", "精良", "稀有", "史诗", "传说"};
    /** Most other players drawn per frame, by option 6. */
    public static final int[] thresholds = new int[]{60, 40, 30, 15, 0};
    /** Distance in px beyond which other players are hidden when crowded, by option 6. */
    public static final int[] distances = new int[]{800, 600, 400, 250, 0};
}
