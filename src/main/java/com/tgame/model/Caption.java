/*
 * Holds the client's display text as public static fields grouped by screen: single strings,
 * arrays read by index, and fragments that callers join around a name or a number. None of the
 * fields is final, so any code can replace a text at run time. Arrays that line up with each
 * other, such as the names and their alternates or the guide titles and their texts, must keep the
 * same length and order when edited.
 */
package com.tgame.model;

/**
 * Texts shown by the client. "%s" marks the place Utlis.replaceAll fills.
 */
public class Caption {
    // server list and login
    public static String skipServerTag = "HIDE";
    public static String loading = "Đang tải...";
    public static String logout = "Đăng xuất";
    public static String exit = "Thoát";
    public static String login = "Đăng nhập";
    public static String userName = "Tài khoản";
    public static String password = "Mật khẩu";
    public static String enterAccount = "Hãy nhập tài khoản và mật khẩu.";
    public static String lostConnection = "Mất kết nối với máy chủ.";
    public static String loadServerFailed = "Không tải được danh sách máy chủ.";

    // dialogs
    public static String noticeTitle = "Thông báo";
    public static String ok = "OK";
    public static String confirm = "Xác nhận";
    public static String invalidNumber = "Số không hợp lệ.";
    /**
     * The trailing space lets a value follow directly. silverUnit instead starts with a space so
     * it can follow a number, while coinUnit has neither, so its caller supplies any gap.
     */
    public static String youHave = "Bạn có: ";
    public static String enterSilver = "Nhập số bạc:";
    public static String silverUnit = " bạc";
    public static String coinUnit = "xu";

    // character select
    public static String create = "Tạo";
    public static String back = "Quay lại";
    public static String enterName = "Nhập tên";
    public static String createNew = "Tạo mới";
    public static String maxCharacters = "Đã đủ số nhân vật.";
    public static String levelPrefix = "Cấp ";
    /**
     * Twelve entries, and classNamesAlt has twelve in the same order, so one class index reads
     * either array. Entries 5 to 9 repeat the weapons of 0 to 4 under the second prefix, and
     * entries 10 and 11 form one more such pair.
     */
    public static String[] classNames = {"Ninja Kiếm", "Ninja Tiêu", "Ninja Kunai", "Ninja Cung", "Ninja Đao",
            "Nhẫn Kiếm", "Nhẫn Tiêu", "Nhẫn Kunai", "Nhẫn Cung", "Nhẫn Đao", "Ninja Quạt", "Nhẫn Quạt"};
    public static String[] classNamesAlt = {"Kiếm sĩ", "Phi tiêu", "Kunai", "Cung thủ", "Đao khách",
            "Kiếm sĩ", "Phi tiêu", "Kunai", "Cung thủ", "Đao khách", "Quạt", "Quạt"};
    /**
     * Eight entries against twelve in classNames, so it does not pair with the name arrays index
     * for index, and any index into it must stay below 8. classDescriptionsAlt has the same eight
     * in the same order.
     */
    public static String[] classDescriptions = {"Cận chiến bằng kiếm, sát thương cao.", "Ném phi tiêu từ xa.",
            "Dùng kunai, ra đòn nhanh.", "Bắn cung từ xa, tầm rất rộng.", "Dùng đao, máu trâu.",
            "Dùng đao, cận chiến mạnh.", "Dùng quạt, gió cuốn nhiều mục tiêu.", "Dùng quạt, hỗ trợ đồng đội."};
    public static String[] classDescriptionsAlt = {"Kiếm sĩ cận chiến.", "Phi tiêu tầm xa.", "Kunai ra đòn nhanh.",
            "Cung thủ tầm xa.", "Đao khách bền bỉ.", "Đao cận chiến.", "Quạt đánh lan.", "Quạt hỗ trợ."};

    // bag
    public static String bagTitle = "Hành trang";
    // shown before the used/total count, in the narrow space the bag's layout leaves for it
    public static String bagCountPrefix = "";
    public static String sort = "Sắp xếp";
    // the top button opens function 98, the chest (the bag's money form)
    public static String chest = "Rương";
    public static String store = "Cất";
    /**
     * Two entries each: index 0 is the plain form and index 1 the locked one, the same split as
     * Char's bac/bacKhoa and vang/vangKhoa fields.
     */
    public static String[] silverNames = {"Bạc", "Bạc khóa"};
    public static String[] goldNames = {"Vàng", "Vàng khóa"};

    // clan window
    public static String clanTitle = "Gia tộc";
    public static String clanNameDefault = "";
    /**
     * Seven tab captions; a tab is identified by its index here.
     */
    public static String[] clanTabs = {"Thông tin", "Thành viên", "Vật phẩm", "Kỹ năng", "Thông báo", "Nhiệm vụ", "Cửa hàng"};
    public static String onlineOnly = "Đang online";
    public static String online = "Trực tuyến";
    public static String offline = "Ngoại tuyến";
    public static String compactView = "Thu gọn";
    public static String roleLeader = "Tộc trưởng";
    public static String roleViceLeader = "Tộc phó";
    public static String roleElder = "Trưởng lão";
    public static String roleMember = "Thành viên";
    public static String manageClan = "Quản lý";
    public static String clanFund = "Ngân sách";
    public static String contribute = "Cống hiến";
    public static String leaveClan = "Rời gia tộc";
    public static String leaveClanConfirm = "Bạn muốn rời gia tộc?";
    public static String kickMember = "Trục xuất";
    /**
     * Used as kickConfirmStart + name + kickConfirmEnd. The trailing space here and the leading
     * space in kickConfirmEnd put one space on each side of the name, unlike
     * transferLeaderConfirm, which takes the name through its %s.
     */
    public static String kickConfirmStart = "Trục xuất ";
    public static String kickConfirmEnd = " khỏi gia tộc?";
    public static String transferLeader = "Nhường tộc trưởng";
    public static String transferLeaderConfirm = "Nhường chức tộc trưởng cho %s?";
    public static String appointViceLeader = "Phong tộc phó";
    public static String appointElder = "Phong trưởng lão";
    public static String removeRole = "Bãi chức";
    public static String memberDialog = "Thưởng";
    public static String muteMember = "Cấm chat";
    public static String unmuteMember = "Bỏ cấm chat";
    public static String addFriend = "Kết bạn";
    public static String inviteParty = "Mời nhóm";
    public static String viewInfo = "Xem thông tin";
    public static String chat = "Chat riêng";
    /**
     * Six labels that end in a colon with no space, unlike contributionLabel and the labels after
     * it, which end in ": " so a value can be appended directly.
     */
    public static String[] memberInfoLabels = {"Gia tộc:", "Chức vụ:", "Trạng thái:", "Tên:", "Phái:", "Cấp:"};
    public static String contributionLabel = "Cống hiến: ";
    public static String totalContributionLabel = "Tổng cống hiến: ";
    public static String learned = "Đã học";
    /**
     * No trailing space here, unlike the matching entries of skillInfoLabels, so a caller must add
     * its own gap before the value; effectLabel is the same.
     */
    public static String priceLabel = "Giá:";
    public static String effectLabel = "Hiệu quả:";
    public static String[] skillInfoLabels = {"Tên: ", "Cấp: ", "Giá: ", "Cấp gia tộc cần: "};
    public static String clanNameLabel = "Tên: ";
    public static String clanLevelLabel = "Cấp: ";
    public static String clanExpLabel = "Kinh nghiệm: ";
    /**
     * This and contributionMissing form a pair; the caller picks one and appends it after its own
     * text.
     */
    public static String contributionReached = "đã đủ";
    public static String contributionMissing = "chưa đủ";
    public static String memberCountLabel = "Thành viên: ";
    /**
     * Starts with a space so it can follow the number after memberCountLabel. For example,
     * memberCountLabel + 8 followed by this with 12 filled into %s reads "Thành viên: 8 (tối đa
     * 12)".
     */
    public static String memberSlotsFormat = " (tối đa %s)";
    public static String silverLabel = "Ngân sách: ";
    public static String rankLabel = "Hạng: ";
    public static String timeLabel = "Cập nhật: ";

    // event schedule
    public static String[] tabCaptions = {"Lịch", "Thông báo", "Boss", "Hướng dẫn"};
    /**
     * Seven entries with CN last, so a day index must lie in 0..6, and CN is index 6.
     */
    public static String[] dayNames = {"T2", "T3", "T4", "T5", "T6", "T7", "CN"};
    /**
     * Ten names, so indices run 0..9.
     */
    public static String[] eventNames = {"Sự kiện", "Cao thủ", "Boss Làng", "Săn vé", "Boss Hồ Ly",
            "Boss Vĩ Thú", "Boss Madara", "Boss Thế giới", "Boss Hang", "Boss Đệ Tử"};
    /**
     * Two rows of three: row 0 holds the titles and row 1 the matching texts, so guideTexts[1][j]
     * explains guideTexts[0][j]. Both rows must grow together.
     */
    public static String[][] guideTexts = {
            {"Boss Madara", "Cao thủ", "Săn vé"},
            {"Boss Madara xuất hiện lúc 20:00 và 21:00 ở Trường học.",
                    "Đấu Cao thủ mở nhiều lần mỗi ngày; chọn lối vào theo cấp.",
                    "Vé sự kiện rơi ra khi đánh quái trong giờ sự kiện."}};
    /**
     * Five entries, so entrance indices run 0..4.
     */
    public static String[] caoThuEntrances = {"Lối vào 1", "Lối vào 2", "Lối vào 3", "Lối vào 4", "Lối vào 5"};
    public static String findNpc = "Tìm NPC";
    public static String rewardLabel = "Phần thưởng:";
    public static String needClassMessage = "Bạn cần vào phái trước.";
    public static String needClassPopup = "Cần vào phái để tham gia.";
    /**
     * Has one %s slot for the caller's text.
     */
    public static String moveToEventQuestion = "Đi đến %s?";
    /**
     * The ticket captions and the Cao thủ captions each come as a closed/here pair, and the caller
     * picks one of each pair.
     */
    public static String ticketEventClosed = "Sự kiện săn vé chưa mở.";
    public static String ticketEventHere = "Sự kiện săn vé đang diễn ra ở đây.";
    public static String caoThuClosed = "Đấu Cao thủ chưa mở.";
    public static String caoThuHere = "Đấu Cao thủ đang diễn ra.";
}
