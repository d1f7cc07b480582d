/*
 * One member row of the clan window, filled field by field by LangLa_ClanScreen.readClanInfo.
 */
package valvonix;

public class LangLa_ClanMember {
    /**
     * 5 leader, 4 vice leader, 3 elder, 0 plain member.
     */
    public int role;
    /**
     * Index into DataCenter.gI().DataNameChar.
     */
    public int classId;
    public int status;
    public int level;
    public String name = "";
    public int totalContribution;
    public int contribution;
    public boolean online;
    public boolean muted;

    /**
     * Image id of the avatar drawn in the member row: the one the game data gives the member's
     * class, or 0 (a blank box) when the class is unknown.
     */
    public int getAvatarId() {
        DataCenter data = DataCenter.gI();
        if (data.DataNameChar == null || classId < 0 || classId >= data.DataNameChar.length || data.DataNameChar[classId] == null) {
            return 0;
        }
        return data.DataNameChar[classId].idAvatar;
    }
}
