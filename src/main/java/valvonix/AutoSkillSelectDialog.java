/*
 * Lets the player choose which skill-bar skills the auto routine may use. The constructor takes a
 * one-time snapshot of the eligible skills and sizes the list view from it. paint reads each
 * skill's on/off state from AutoSkillSettings on every frame, so a toggle shows at once. A tap on a row
 * arrives as command 4000 through getButtons and toggles that row's skill, while the three buttons
 * select all, clear all or close.
 */
package valvonix;

import java.util.Vector;

public class AutoSkillSelectDialog extends LangLa_Dialog {

	private LangLa_ScrollRegion listView;
	/**
	 * Filled only in the constructor, and row j of the list is element j here, so onAction depends
	 * on this order.
	 */
	private Vector skills;

	public AutoSkillSelectDialog(MainScreen main) {
		skills = new Vector();
		dialogKind = 2;
		closable = false;
		owner = main;
		setSize(256, 224);
		// Must run before listView is built, because the list's item count comes from
		// skills.size().
		reloadSkills();
		// Keeps at least one row, so the list view is never built with zero items even when no
		// skill qualifies.
		int len = Math.max(1, skills.size());
		listView = new LangLa_ScrollRegion((byte) 1, 10, 34, width - 20, 140, 28, len);

		int btnY = height - 29;
		createButton(14, btnY, "Ch\u1ecdn h\u1ebft", this, 4001, 7).setSize(68, 20);
		createButton(width / 2 - 34, btnY, "B\u1ecf h\u1ebft", this, 4002, 7).setSize(68, 20);
		createButton(width - 82, btnY, "Xong", this, 4003, 7).setSize(68, 20);
	}

	// Buff skills are listed first, then attack skills.
	private void reloadSkills() {
		skills.clear();
        final GameSrc c = GameSrc.gI();
        // With no game instance or skill bar the list stays empty, and paint then shows the "no
        // skills" message instead of rows.
        if (c == null || c.skillBar == null) {
        	return;
        }
        // isBuff matches exactly one pass, so each qualifying skill is added once, and bar order
        // is kept within each group.
        for (int pass = 0; pass < 2; ++pass) {
        	boolean buffPass = pass == 0;
            for (int i = 0; i < c.skillBar.size(); ++i) {
                Skill sk = (Skill) c.skillBar.elementAt(i);
                if (AutoSkillSettings.isSelectableAutoSkill(sk) && sk.isBuff() == buffPass) {
                    skills.addElement(sk);
                }
            }
        }
	}

	@Override
	public void paint(Graphics g) {
		drawFrame(g, cx, cy, width, height, "Ch\u1ecdn skill treo", (byte) 2, closable);
		drawBox(g, 9, 33, width - 18, 142, -22, 84, 5, 1, 1);
		// Counts over all listed skills, not just the visible rows, for the footer's
		// "selected/total".
		int selected = 0;
		for (int i = 0; i < skills.size(); i++) {
			if (AutoSkillSettings.gI().isAutoSkillSelected(((Skill) skills.elementAt(i)).idTemplate)) {
				selected++;
			}
		}
		if (skills.isEmpty()) {
			mFont.drawString(mFont.fontDefault, g, "Ch\u01b0a c\u00f3 k\u1ef9 n\u0103ng kh\u1ea3 d\u1ee5ng tr\u00ean thanh skill.", width / 2, 100, 2, -6488, -16777216);
		} else {
			beginClip(g, listView);
			final Skill current = Char.gI() != null ? Char.gI().mainSkill : null;
			for (int j = 0; j < skills.size(); j++) {
				int y = j * listView.rowHeight;
				// y is the row offset inside the scrolled list, and rows outside the view are not
				// drawn.
				if (!listView.isVisible(y)) continue;
				final Skill sk = (Skill) skills.elementAt(j);
				boolean on = AutoSkillSettings.gI().isAutoSkillSelected(sk.idTemplate);
				drawBox(g, 2, y + 1, listView.width - 4, listView.rowHeight - 2, on ? -15 : -14, 84, 5, 1, 1);
				LangLa_ImageDraw.drawIcon(g, 8, 0, 8, y + 6, 20);
				if (on) {
					LangLa_ImageDraw.drawIcon(g, 9, 0, 10, y + 9, 20);
				}
				LangLa_ImageDraw.drawIcon(g, sk.getSkillTemplate().idIcon, 0, 28, y + 2, 20);
				String name = sk.getSkillTemplate().name;
				if (current != null && current.idTemplate == sk.idTemplate) {
					name = name + " [Ch\u00ednh]";
				}
				mFont.drawString(mFont.fontDefault, g, name, 58, y + 9, 0,
						on ? -1 : -3089954, -16777216);
				final String skType = sk.isBuff() ? "[Buff]" : "[C\u00f4ng]";
				String info = skType + " Lv." + sk.level + " | H\u1ed3i: " + formatCooldown(sk.getEffectiveCoolDown());
				mFont.drawString(mFont.fontTitle, g, info, 58, y + 20, 0,
						sk.isBuff() ? -2560 : -6488, -16777216);
			}
			endClip(g);
			listView.paintScrollBar(g, -17, -13);
		}
		mFont.drawString(mFont.fontTitle, g, "Đã chọn: " + selected + "/" + skills.size() + " | Ch\u1ea1m skill \u0111\u1ec3 B\u1eadt/T\u1eaft", width / 2, 184, 2, -2560, -16777216);
	}

	// Cooldown in milliseconds, shown in seconds rounded to one decimal.
	private static String formatCooldown(int coolDown) {
		// Adding 50 before dividing rounds half up, for example 1250 ms gives 13 tenths, shown as
		// "1.3s".
		int tenths = (coolDown + 50) / 100;
		return (tenths / 10) + "." + (tenths % 10) + "s";
	}

	@Override
	public void onShow() {
		if (listView != null) {
			listView.update();
		}
	}

	@Override
	public Vector getButtons() {
		Vector buttons = super.getButtons();
		// The row-tap command exists only when there are rows to tap.
		if (listView != null && !skills.isEmpty()) {
			buttons.addElement(listView.createZone(4000, this));
		}
		return buttons;
	}

	@Override
	public void handleEvent(LangLa_TouchArea button, int x, int y) {
		switch (button.id) {
		case 4000:
			// Guards against no selection (-1) or an index past the snapshot.
			if (listView != null && listView.selectedIndex >= 0 && listView.selectedIndex < skills.size()) {
				Skill selected = (Skill) skills.elementAt(listView.selectedIndex);
				AutoSkillSettings.gI().toggleAutoSkill(selected.idTemplate);
				LangLa_SoundManager.gI().playClickSound();
			}
			break;
		case 4001:
			AutoSkillSettings.gI().setAllAutoBarSkillsSelected(true);
			LangLa_SoundManager.gI().playClickSound();
			break;
		case 4002:
			AutoSkillSettings.gI().setAllAutoBarSkillsSelected(false);
			LangLa_SoundManager.gI().playClickSound();
			break;
		case 4003:
			close();
			break;
		}
	}

	@Override
	public void onAction(int tab, Object item, LangLa_ActionHandler owner) {
	}

	@Override
	public void onEvent(int index, Object item) {
	}
}
