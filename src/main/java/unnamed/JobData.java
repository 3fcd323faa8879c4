/*
 * Shared constants: two text-size ranges built from the same arguments, nine rank labels and four
 * ascending experience thresholds.
 */
package unnamed;

public interface JobData {
    Range normalSize = Range.of(32, 0, 12);
    Range boldSize = Range.of(32, 0, 12);
    String[] ranks = new String[]{"佣兵", "游侠", "学者", "骑士", "狂战士", "法师", "妖术师", "刺客", "武道家"};
    short[] expThresholds = new short[]{20, 100, 200, 1000};
}
