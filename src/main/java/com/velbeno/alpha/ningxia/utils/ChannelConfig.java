/*
 * Holds twelve ordered channel lists, keyed by the section ids jx, dsj, dy, zy, dm, sr, cw, xw,
 * yx, ty, vr and yy, and answers lookups against them. The static initializer fills the lists
 * once. Each list starts with an entry whose sort is -1: getFirstCode and getFirstItem return that
 * entry, isHeadlineId matches exactly those twelve ids, and getSubList and isAllFlagged work on
 * the entries after it. Lookups by channel id call List.indexOf with a ChannelItem built from the
 * id alone, which matches because ChannelItem.equals compares only id. markFlagged sets the
 * flagged field of the shared entries and isAllFlagged reads it.
 */
package com.velbeno.alpha.ningxia.utils;

import java.util.ArrayList;
import java.util.List;

import com.nornezo.sdk.req.RequestCodeRanges;

/**
 * 分类提供的频道ID
 */
public class ChannelConfig {
    /**
     * Each list keeps insertion order. That order, not id or sort, decides which entry is first
     * and which entry findNextItem returns as the next one. The lists are shared by every caller,
     * and the methods below hand out the stored objects and sublist views, so writes through them
     * change the entries here.
     */
    private static final List<ChannelItem> jxList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> dsjList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> dyList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> zyList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> dmList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> srList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> cwList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> xwList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> yxList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> tyList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> vrList = new ArrayList<ChannelItem>();
    private static final List<ChannelItem> yyList = new ArrayList<ChannelItem>();


    // 每项依次为：频道id、code、typeCode、sort
    static {
        // Ids are unique within each list, while code and sort can repeat. For example, jx ids 7
        // and 8 both have sort 2, so only list position orders entries reliably.
        jxList.clear();
        // This head entry, id 4 with sort -1, is what getFirstCode("jx") reads, giving "1002559".
        jxList.add(new ChannelItem(4, "1002559", "5", -1));
        jxList.add(new ChannelItem(5, "1002560", "2", 0));
        jxList.add(new ChannelItem(6, "1002561", "4", 1));
        jxList.add(new ChannelItem(7, "1002562", "1", 2));
        jxList.add(new ChannelItem(8, "1002575", "4", 2));
        jxList.add(new ChannelItem(9, "1002563", "1", 3));
        jxList.add(new ChannelItem(10, "1002564", "4", 3));
        jxList.add(new ChannelItem(12, "1002565", "1", 5));
        jxList.add(new ChannelItem(13, "1002566", "4", 5));
        jxList.add(new ChannelItem(16, "1002567", "1", 7));
        jxList.add(new ChannelItem(17, "1002568", "4", 7));
        jxList.add(new ChannelItem(20, "1004103", "1", 8));
        jxList.add(new ChannelItem(21, "1004110", "4", 8));
        // Entries 18 and 19 come after 20 and 21, so the entry after id 17 is 20 and the entry
        // after 21 is 18.
        jxList.add(new ChannelItem(18, "1002717", "1", 9));
        jxList.add(new ChannelItem(19, "1002718", "4", 9));
        jxList.add(new ChannelItem(22, "1002569", "4", 10));
        jxList.add(new ChannelItem(23, "1002570", "1", 11));
        jxList.add(new ChannelItem(24, "1002571", "4", 11));
        jxList.add(new ChannelItem(29, "1002574", "1", 14));
        jxList.add(new ChannelItem(30, "1002486", "4", 14));


        dsjList.clear();
        dsjList.add(new ChannelItem(101, "1002447", "2", -1));
        dsjList.add(new ChannelItem(102, "1002448", "2", 0));
        dsjList.add(new ChannelItem(103, "1002449", "4", 1));
        dsjList.add(new ChannelItem(104, "1002439", "4", 2));
        // The five-argument constructor sets category; entries added without it keep an empty
        // category.
        dsjList.add(new ChannelItem(105, "1002440", "6", 3, "内地"));
        dsjList.add(new ChannelItem(106, "1002444", "6", 4));
        dsjList.add(new ChannelItem(108, "1002441", "6", 6));
        dsjList.add(new ChannelItem(110, "1002445", "4", 8));

        dyList.clear();
        dyList.add(new ChannelItem(201, "1002457", "5", -1));
        dyList.add(new ChannelItem(202, "1002458", "2", 0));
        dyList.add(new ChannelItem(203, "1002459", "6", 1));
        dyList.add(new ChannelItem(204, "1002451", "4", 2));
        dyList.add(new ChannelItem(205, "1002452", "6", 3, "内地"));
        dyList.add(new ChannelItem(206, "1002463", "1", 4));
        // Id 207 reuses code 1002452 from id 205 and differs only in category and sort.
        dyList.add(new ChannelItem(207, "1002452", "6", 4, "欧美"));
        dyList.add(new ChannelItem(208, "1002462", "1", 5));
        dyList.add(new ChannelItem(209, "1002464", "4", 5));
        dyList.add(new ChannelItem(212, "1002461", "1", 7));
        dyList.add(new ChannelItem(213, "1002465", "6", 7));

        zyList.clear();
        zyList.add(new ChannelItem(301, "1002545", "5", -1));
        zyList.add(new ChannelItem(302, "1002546", "2", 0));
        zyList.add(new ChannelItem(303, "1002547", "4", 1));
        zyList.add(new ChannelItem(305, "1002538", "6", 3));
        zyList.add(new ChannelItem(306, "1002540", "6", 4));
        zyList.add(new ChannelItem(307, "1002539", "6", 5));
        zyList.add(new ChannelItem(308, "1002542", "6", 6));
        zyList.add(new ChannelItem(310, "1002549", "4", 8));

        dmList.clear();
        dmList.add(new ChannelItem(401, "1002498", "5", -1));
        dmList.add(new ChannelItem(402, "1002499", "2", 0));
        dmList.add(new ChannelItem(404, "1002500", "4", 2));
        dmList.add(new ChannelItem(405, "1002502", "4", 3));
        dmList.add(new ChannelItem(406, "1002501", "1", 4));
        // Ids 407, 408 and 409 share code 1002493 and differ in typeCode and category, so an entry
        // can only be singled out by its id.
        dmList.add(new ChannelItem(407, "1002493", "4", 4, "韩日"));
        dmList.add(new ChannelItem(408, "1002493", "6", 5, "内地"));
        dmList.add(new ChannelItem(409, "1002493", "4", 6, "欧美"));
        dmList.add(new ChannelItem(410, "1002495", "6", 7));

        srList.clear();
        srList.add(new ChannelItem(420, "1004014", "5", -1));
        srList.add(new ChannelItem(421, "1004015", "2", 0));
        srList.add(new ChannelItem(422, "1004010", "4", 1));
        srList.add(new ChannelItem(423, "1004011", "4", 2));
        srList.add(new ChannelItem(424, "1004012", "4", 3));

        cwList.clear();
        cwList.add(new ChannelItem(411, "1002711", "5", -1));
        cwList.add(new ChannelItem(412, "1002712", "2", 0));
        // List order puts 415 before 413 and 414, and 416 last, so findNextItem(cwList, 412)
        // returns 415.
        cwList.add(new ChannelItem(415, "1002713", "4", 1));
        cwList.add(new ChannelItem(413, "1002714", "4", 2));
        cwList.add(new ChannelItem(414, "1002715", "4", 3));
        cwList.add(new ChannelItem(417, "1002707", "4", 4));
        cwList.add(new ChannelItem(418, "1002708", "4", 5));
        cwList.add(new ChannelItem(419, "1002709", "4", 6));
        cwList.add(new ChannelItem(416, "1002716", "4", 7));

        xwList.clear();
        xwList.add(new ChannelItem(501, "1002475", "5", -1));
        xwList.add(new ChannelItem(502, "1002476", "2", 0));
        xwList.add(new ChannelItem(505, "1002469", "4", 2));
        xwList.add(new ChannelItem(506, "1002471", "4", 3));
        xwList.add(new ChannelItem(507, "1002470", "4", 4));
        xwList.add(new ChannelItem(509, "1002473", "4", 5));
        xwList.add(new ChannelItem(504, "1002467", "4", 7));
        xwList.add(new ChannelItem(510, "1002477", "4", 8));

        yxList.clear();
        yxList.add(new ChannelItem(601, "1002507", "5", -1));
        yxList.add(new ChannelItem(602, "1002508", "2", 0));
        yxList.add(new ChannelItem(603, "1002509", "4", 1));
        yxList.add(new ChannelItem(604, "1003965", "4", 2));
        yxList.add(new ChannelItem(609, "1002505", "4", 3));
        yxList.add(new ChannelItem(605, "1003966", "4", 4));
        yxList.add(new ChannelItem(606, "1003967", "4", 5));
        yxList.add(new ChannelItem(607, "1003968", "4", 6));
        yxList.add(new ChannelItem(608, "1002510", "4", 7));

        tyList.clear();
        tyList.add(new ChannelItem(701, "1002489", "5", -1));
        tyList.add(new ChannelItem(702, "1002490", "2", 0));
        tyList.add(new ChannelItem(707, "1002485", "4", 1));
        tyList.add(new ChannelItem(703, "1002486", "4", 2));
        tyList.add(new ChannelItem(704, "1002487", "4", 3));
        tyList.add(new ChannelItem(706, "1004055", "4", 4));
        tyList.add(new ChannelItem(705, "1002491", "4", 5));

        vrList.clear();
        vrList.add(new ChannelItem(901, "1002582", "5", -1));
        // The six-argument constructor fills tags and tagsDesc and leaves category empty. Ids 902
        // and 903 share code 1002583, and ids 904 and 907 share code 1002579.
        vrList.add(new ChannelItem(902, "1002583", "4", 0, "栏目", "时尚,人物,明星,舞蹈,选秀,音乐,MV欣赏"));
        vrList.add(new ChannelItem(903, "1002583", "1", 1));
        vrList.add(new ChannelItem(904, "1002579", "4", 1, "栏目", "惊悚,恐怖,冒险,游戏"));
        vrList.add(new ChannelItem(905, "1002584", "1", 2));
        vrList.add(new ChannelItem(906, "1002580", "4", 2));
        vrList.add(new ChannelItem(907, "1002579", "4", 3, "栏目", "旅游,探索,自然,人文"));

        yyList.clear();
        yyList.add(new ChannelItem(10001,"1004060", "5", -1));
        yyList.add(new ChannelItem(10002,"1002523", "4", 0));
        yyList.add(new ChannelItem(10003,"1002524", "4", 1));
        yyList.add(new ChannelItem(10004,"1004056", "4", 2));
        yyList.add(new ChannelItem(10005,"1004057", "4", 3));
        yyList.add(new ChannelItem(10006,"1004058", "4", 4));
    }


    /**
     * 获取一级列表的第一个分类的code
     *
     * @param code 主站分类ID
     * @return 分类的code
     */
    public static String getFirstCode(String code) {
        // Tests code against each of the twelve section ids in turn and returns the code string of
        // that list's first entry; for example, "dy" gives "1002457". An unmatched id gives an
        // empty string. code must not be null, because equals is called on it.
        return code.equals("jx") ? jxList.get(0).code :
                code.equals("dsj") ? dsjList.get(0).code :
                        code.equals("dy") ? dyList.get(0).code :
                                code.equals("zy") ? zyList.get(0).code :
                                        code.equals("dm") ? dmList.get(0).code :
                                                code.equals("sr") ? srList.get(0).code :
                                                        code.equals("cw") ? cwList.get(0).code :
                                                                code.equals("xw") ? xwList.get(0).code :
                                                                        code.equals("ty") ? tyList.get(0).code :
                                                                                code.equals("yx") ? yxList.get(0).code :
                                                                                        code.equals("vr") ? vrList.get(0).code :
                                                                                                code.equals("yy") ? yyList.get(0).code : "";
    }


    /**
     * 判断是否是头条
     *
     * @param cid 频道ID
     * @return 是否是头条
     */
    public static boolean isHeadlineId(int cid) {
        // The ids tested are the ids of the first entry of each of the twelve lists, so this is
        // true exactly for the entries getFirstItem can return.
        return cid == 4 || cid == 101 || cid == 201
                || cid == 301 || cid == 401 || cid == 501
                || cid == 420 || cid == 601 || cid == 701 || cid == 901 || cid == 411 || cid == 411 || cid == 10001;
    }

    /**
     * Matches a fixed set of ids: every entry with typeCode "1" in jxList, dyList and dmList (for
     * example 7, 18, 206 and 406), plus 25 and 27, which no list holds.
     */
    public static boolean isSecondaryId(int cid) {
        return cid == 7 || cid == 9 || cid == 12
                || cid == 16 || cid == 23 || cid == 25
                || cid == 27 || cid == 29 || cid == 206
                || cid == 208 || cid == 212 || cid == 406
                || cid == 18 || cid == 20;
    }

    /**
     * 返回当前频道及其下一个频道
     *
     * @param cid 频道ID
     */
    public static ChannelItem[] getAdjacentItems(int cid) {
        // Slot 0 receives the entry with id cid and slot 1 receives the entry after it in the same
        // list. The array has length 2 and either slot can be null.
        ChannelItem[] items = new ChannelItem[2];

        // Only the first RequestCodeRanges check that accepts cid chooses the list. If that list
        // has no entry with this id, both slots stay null.
        if (RequestCodeRanges.isCode4To30(cid)) {
            items[0] = findItem(jxList, cid);
            items[1] = findNextItem(jxList, cid);
        } else if (RequestCodeRanges.isCode101To110(cid)) {
            items[0] = findItem(dsjList, cid);
            items[1] = findNextItem(dsjList, cid);
        } else if (RequestCodeRanges.isCode201To213(cid)) {
            items[0] = findItem(dyList, cid);
            items[1] = findNextItem(dyList, cid);
        } else if (RequestCodeRanges.isCode301To310(cid)) {
            items[0] = findItem(zyList, cid);
            items[1] = findNextItem(zyList, cid);
        } else if (RequestCodeRanges.isCode401To410(cid)) {
            items[0] = findItem(dmList, cid);
            items[1] = findNextItem(dmList, cid);
        } else if (RequestCodeRanges.isCode420To424(cid)) {
            items[0] = findItem(srList, cid);
            items[1] = findNextItem(srList, cid);
        } else if (RequestCodeRanges.isCode411To419(cid)) {
            items[0] = findItem(cwList, cid);
            items[1] = findNextItem(cwList, cid);
        } else if (RequestCodeRanges.isCode501To510(cid)) {
            items[0] = findItem(xwList, cid);
            items[1] = findNextItem(xwList, cid);
        } else if (RequestCodeRanges.isCode601To609(cid)) {
            items[0] = findItem(yxList, cid);
            items[1] = findNextItem(yxList, cid);
        } else if (RequestCodeRanges.isCode701To707(cid)) {
            items[0] = findItem(tyList, cid);
            items[1] = findNextItem(tyList, cid);
        } else if (RequestCodeRanges.isCode901To907(cid)) {
            items[0] = findItem(vrList, cid);
            items[1] = findNextItem(vrList, cid);
        }else if(RequestCodeRanges.isCode10001To10006(cid)){
            items[0] = findItem(yyList,cid);
            items[1] = findNextItem(yyList,cid);
        }
        // When no check accepts cid, both slots are still null here.
        return items;
    }

    private static ChannelItem findNextItem(List<ChannelItem> list, int cid) {
        // indexOf locates the entry through ChannelItem.equals, which compares only id, so the
        // bare probe ChannelItem(cid) matches the full stored entry.
        int index = list.indexOf(new ChannelItem(cid));
        // Returns null when cid is absent or is the last entry. In srList, for example, cid 424 is
        // last and gives null, while cid 422 gives 423.
        return index < 0 || index == list.size() - 1 ? null : list.get(index + 1);
    }

    private static ChannelItem findItem(List<ChannelItem> list, int cid) {
        // Returns the stored entry itself, so a change to it, such as setting flagged, shows in
        // every later lookup. Returns null when no entry has this id.
        int index = list.indexOf(new ChannelItem(cid));
        return index > -1 ? list.get(index) : null;
    }


    /**
     * Uses the same mapping as getFirstCode but returns the whole head entry. A null sid is
     * accepted, because equals is called on the literal, and yields null.
     */
    public static ChannelItem getFirstItem(String sid) {
        if ("jx".equals(sid)) {
            return jxList.get(0);
        } else if ("dsj".equals(sid)) {
            return dsjList.get(0);
        } else if ("dy".equals(sid)) {
            return dyList.get(0);
        } else if ("zy".equals(sid)) {
            return zyList.get(0);
        } else if ("dm".equals(sid)) {
            return dmList.get(0);
        } else if ("sr".equals(sid)) {
            return srList.get(0);
        } else if ("cw".equals(sid)) {
            return cwList.get(0);
        } else if ("xw".equals(sid)) {
            return xwList.get(0);
        } else if ("yx".equals(sid)) {
            return yxList.get(0);
        } else if ("ty".equals(sid)) {
            return tyList.get(0);
        } else if ("vr".equals(sid)) {
            return vrList.get(0);
        }else if("yy".equals(sid)){
            return yyList.get(0);
        }else {
            return null;
        }
    }


    /**
     * 判断是否所有的子项都被标记过
     */
    private static boolean allFlagged(List<ChannelItem> list) {
        // An empty list returns true, because the loop has nothing to reject.
        for (ChannelItem it : list) {
            if (!it.flagged) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each branch checks the list without its first entry, so the head entry never has to be
     * flagged.
     */
    public static boolean isAllFlagged(String sid) {
        if ("jx".equals(sid)) {
            return allFlagged(jxList.subList(1, jxList.size()));
        } else if ("dsj".equals(sid)) {
            return allFlagged(dsjList.subList(1, dsjList.size()));
        } else if ("dy".equals(sid)) {
            return allFlagged(dyList.subList(1, dyList.size()));
        } else if ("zy".equals(sid)) {
            return allFlagged(zyList.subList(1, zyList.size()));
        } else if ("dm".equals(sid)) {
            return allFlagged(dmList.subList(1, dmList.size()));
        } else if ("sr".equals(sid)) {
            return allFlagged(srList.subList(1, srList.size()));
        } else if ("cw".equals(sid)) {
            return allFlagged(cwList.subList(1, cwList.size()));
        } else if ("xw".equals(sid)) {
            return allFlagged(xwList.subList(1, xwList.size()));
        } else if ("yx".equals(sid)) {
            return allFlagged(yxList.subList(1, yxList.size()));
        } else if ("ty".equals(sid)) {
            return allFlagged(tyList.subList(1, tyList.size()));
        }else if("yy".equals(sid)){
            return allFlagged(yyList.subList(1,yyList.size()));
        }else {
            // Any sid without a branch here, including "vr" and null, returns true.
            return true;
        }
    }

    /**
     * Returns a subList view of the stored list without its head entry, not a copy. Setting
     * flagged on its items, or changing the view's structure, changes the shared list.
     */
    public static List<ChannelItem> getSubList(String sid) {
        if ("jx".equals(sid)) {
            return jxList.subList(1, jxList.size());
        } else if ("dsj".equals(sid)) {
            return dsjList.subList(1, dsjList.size());
        } else if ("dy".equals(sid)) {
            return dyList.subList(1, dyList.size());
        } else if ("zy".equals(sid)) {
            return zyList.subList(1, zyList.size());
        } else if ("dm".equals(sid)) {
            return dmList.subList(1, dmList.size());
        }  else if ("sr".equals(sid)) {
            return srList.subList(1, srList.size());
        }  else if ("cw".equals(sid)) {
            return cwList.subList(1, cwList.size());
        }  else if ("xw".equals(sid)) {
            return xwList.subList(1, xwList.size());
        } else if ("yx".equals(sid)) {
            return yxList.subList(1, yxList.size());
        } else if ("ty".equals(sid)) {
            return tyList.subList(1, tyList.size());
        }else if("yy".equals(sid)){
            return yyList.subList(1,yyList.size());
        }else {
            // Unmatched sids, including "vr", get null, so callers must check the result before
            // iterating.
            return null;
        }
    }

    /**
     * 标记子项
     *
     * @param cid 频道id
     */
    public static void markFlagged(String sid, int cid) {
        // Sets flagged on the entry with id cid in the list named by sid. A cid missing from that
        // list, or a sid without a branch such as "vr", changes nothing. For example, marking 421,
        // 422, 423 and 424 under "sr" makes isAllFlagged("sr") true, while marking 420 has no
        // effect on that result.
        if ("jx".equals(sid)) {
            int index = jxList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                jxList.get(index).flagged = true;
            }
        } else if ("dsj".equals(sid)) {
            int index = dsjList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                dsjList.get(index).flagged = true;
            }
        } else if ("dy".equals(sid)) {
            int index = dyList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                dyList.get(index).flagged = true;
            }
        } else if ("zy".equals(sid)) {
            int index = zyList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                zyList.get(index).flagged = true;
            }
        } else if ("dm".equals(sid)) {
            int index = dmList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                dmList.get(index).flagged = true;
            }
        }  else if ("sr".equals(sid)) {
            int index = srList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                srList.get(index).flagged = true;
            }
        }else if ("cw".equals(sid)) {
            int index = cwList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                cwList.get(index).flagged = true;
            }
        }else if ("xw".equals(sid)) {
            int index = xwList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                xwList.get(index).flagged = true;
            }
        } else if ("yx".equals(sid)) {
            int index = yxList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                yxList.get(index).flagged = true;
            }
        } else if ("ty".equals(sid)) {
            int index = tyList.indexOf(new ChannelItem(cid));
            if (index > -1) {
                tyList.get(index).flagged = true;
            }
        }else if("yy".equals(sid)){
            int index = yyList.indexOf(new ChannelItem(cid));
            if(index >-1){
                yyList.get(index).flagged = true;
            }
        }
    }

    /**
     * One channel entry. id is the lookup key and the only field equals compares. code and
     * typeCode are held as strings. sort is an ordering number that is -1 for head entries and can
     * repeat within a list.
     */
    public static class ChannelItem {
        public int id;
        public String code;
        public String typeCode;
        public int sort;
        /**
         * Entries built without category, tags or tagsDesc hold an empty string there, not null.
         */
        public String category = "";
        public String tags = "";
        public String tagsDesc = "";

        /**
         * Starts false; markFlagged sets it and isAllFlagged reads it.
         */
        public boolean flagged = false;

        /**
         * Builds a lookup probe that carries only the id, for use with indexOf; its code and
         * typeCode stay null.
         */
        public ChannelItem(int id) {
            this.id = id;
        }

        public ChannelItem(int id, String code, String typeCode, int sort) {
            this.id = id;
            this.code = code;
            this.typeCode = typeCode;
            this.sort = sort;
        }

        ChannelItem(int id, String code, String typeCode, int sort, String category) {
            this.id = id;
            this.code = code;
            this.typeCode = typeCode;
            this.sort = sort;
            this.category = category;
        }

        ChannelItem(int id, String code, String typeCode, int sort, String tags, String tagsDesc) {
            this.id = id;
            this.code = code;
            this.typeCode = typeCode;
            this.sort = sort;
            this.tags = tags;
            this.tagsDesc = tagsDesc;
        }

        // 只按频道id比较
        @Override
        public boolean equals(Object o) {
            // Two items are equal when their ids match, whatever their other fields hold; null and
            // objects that are not ChannelItem are never equal.
            return o != null && (o instanceof ChannelItem) && ((ChannelItem) o).id == id;
        }
    }
}
