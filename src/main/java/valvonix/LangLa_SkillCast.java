/*
 * Holds the running state of one skill cast, from the constructor through repeated advance calls
 * until the caster's skillCast is cleared. The constructor looks up the attack template by skill
 * id and picks a timeline. It preloads that timeline's icons and, only for the player's own
 * character, sends the cast message. Each advance steps one frame: it sets the caster's pose and
 * adds effects and bullets to GameSrc's shared lists, each list kept under 80 entries. Past the
 * last frame it ends the cast, places a fallback hit effect and knocks back a mob target.
 * slashComboIndex is static, so it is shared by every cast.
 */
package valvonix;

/**
 * Trang thai animation khi nhan vat dung skill.
 */
public class LangLa_SkillCast {

    /**
     * Frame hien tai (-1 = chua chay frame dau tien).
     */
    public int frameIndex = -1;
    /**
     * Chi so timeline dang dung.
     */
    public int variantIndex;
    /**
     * Du lieu tan cong (frame, hieu ung, dan) cua skill nay.
     */
    public LangLa_SkillAttack template;
    public Skill skill;
    public Char caster;
    public Entity target;
    /**
     * Set once a target-side effect or bullet has been handled; it stops the finish step from
     * adding the default hit effect a second time.
     */
    public boolean effectSpawned;

    /**
     * Static rotation counter for skills 41, 48 and 49, carried across casts. With 4 timelines and
     * the counter at 3, the cast uses timeline 3 and the counter wraps to 0.
     */
    public static int slashComboIndex = 0;

    /**
     * Toa do muc tieu luc dung skill.
     */
    public short targetX, targetY;

    /**
     * If skillAttacks has no entry, template stays null; the first advance then throws, and its
     * catch ends the cast.
     */
    public LangLa_SkillCast(Skill skill, int amountCharAttack, Char caster, Entity target) {
        this.skill = skill;
        this.template = (LangLa_SkillAttack) DataCenter.gI().skillAttacks.get(skill.idTemplate);
        this.caster = caster;
        this.target = target;
        // The position is taken once here; later, when the target's status is 5, effects use this
        // snapshot instead of the live position.
        if (target != null) {
            targetX = target.cx;
            targetY = target.cy;
        }
        // Skill 41/48/49 lan luot xoay vong qua cac timeline
        if (template != null && template.timelines != null && template.timelines.length >= 4
                && (skill.idTemplate == 41 || skill.idTemplate == 48 || skill.idTemplate == 49)) {
            variantIndex = slashComboIndex % template.timelines.length;
            slashComboIndex = (slashComboIndex + 1) % template.timelines.length;
        } else if (caster.getFocus() != null && template != null && template.timelines != null
                && template.timelines.length > 1) {
            variantIndex = 1;
        } else {
            variantIndex = 0;
        }
        // Runs for every caster, before the message step, which returns early for anyone but the
        // player.
        preloadSkillIcons();
        // Gui goi tin dung skill len server (chi voi nhan vat cua minh)
        try {
            // Only the player's own character sends anything, and only when it also reports isMe;
            // beginAttack is called before the packet is built.
            if (!caster.equals(Char.gI())) {
                return;
            }
            try {
                if (!caster.isMe()) {
                    return;
                }
                caster.beginAttack();
                // A Char target sends message 20 with the skill id as a short and the target id as
                // an int. Any other target sends message 61 with the target id as a short; with no
                // target, only the skill id is sent.
                if (target != null && target instanceof Char) {
                    Message m = Message.create((byte) 20);
                    m.writeShort(skill.idTemplate);
                    m.writeInt(target.idEntity);
                    m.send();
                } else {
                    Message m = Message.create((byte) 61);
                    m.writeShort(skill.idTemplate);
                    if (target != null) {
                        m.writeShort(target.idEntity);
                    }
                    m.send();
                }
            } catch (Exception ex) {
                // Send failures are printed; the outer catch swallows anything else, so the
                // constructor never throws from here.
                Utlis.println(ex);
            }
        } catch (Exception _e) {
        }
    }

    /**
     * Chay frame tiep theo: tu the cua caster, tao LangLa_EffectAnim/LangLa_Bullet.
     */
    public void advance() {
        try {
            // Incremented before use, so the first call shows frame 0 from the initial -1.
            frameIndex++;
            // Once frameIndex reaches the timeline length, the else branch finishes the cast
            // instead of drawing.
            if (frameIndex < template.timelines[variantIndex].length) {
                caster.skillPose = template.timelines[variantIndex][frameIndex].pose;
                // Skill 47: hieu ung tai muc tieu o frame dau
                if (frameIndex == 0 && skill != null && skill.idTemplate == 47 && !effectSpawned && target != null && template.hitEffect > 0) {
                    // Config flag 11 being set, or 80 live effects, suppresses the effect, but
                    // effectSpawned is still set below, so the hit is not retried later.
                    if (!mConfig.gI().readBoolean(11) && GameSrc.gI().effects.size() < 80) {
                        // A snapshot coordinate of 0 is read as unset and falls back to the
                        // target's live position.
                        short sx = (targetX != 0) ? targetX : target.cx;
                        short sy = (targetY != 0) ? targetY : target.cy;
                        LangLa_EffectAnim eff = new LangLa_EffectAnim(template.hitEffect, sx, sy);
                        if (caster != null) {
                            eff.flip = (caster.direction == 3);
                        }
                        GameSrc.gI().effects.add(eff);
                    }
                    effectSpawned = true;
                }
                // Skill 53: hieu ung 362 o frame 16 va 363 o frame 34
                if (skill != null && skill.idTemplate == 53 && (frameIndex == 16 || frameIndex == 34)) {
                    if (!mConfig.gI().readBoolean(11) && GameSrc.gI().effects.size() < 80) {
                        // With no target, the effect lands 72 in front of the caster: a caster at
                        // x 500 facing direction 3 gets x 428, any other direction 572.
                        int mx = (target != null) ? (target.status == 5 && targetX != 0 ? targetX : target.cx) : (((Char) caster).cx + (caster.direction == 3 ? -72 : 72));
                        short my = (target != null) ? (target.status == 5 && targetY != 0 ? targetY : target.cy) : ((Char) caster).cy;
                        LangLa_EffectAnim eff = new LangLa_EffectAnim(frameIndex == 16 ? 362 : 363, mx, my);
                        if (caster != null) {
                            eff.flip = (caster.direction == 3);
                        }
                        GameSrc.gI().effects.add(eff);
                    }
                    // Only frame 34 sets the flag, so frame 16 does not block the second effect.
                    if (frameIndex == 34) {
                        effectSpawned = true;
                    }
                }
                // Skill 61: hieu ung trung muc tieu o frame 1
                if (frameIndex == 1 && skill != null && skill.idTemplate == 61 && !effectSpawned && template != null && template.hitEffect > 0) {
                    if (!mConfig.gI().readBoolean(11) && GameSrc.gI().effects.size() < 80) {
                        int mx = (target != null) ? (target.status == 5 && targetX != 0 ? targetX : target.cx) : (((Char) caster).cx + (caster.direction == 3 ? -64 : 64));
                        short my = (target != null) ? (target.status == 5 && targetY != 0 ? targetY : target.cy) : ((Char) caster).cy;
                        LangLa_EffectAnim eff = new LangLa_EffectAnim(template.hitEffect, mx, my);
                        GameSrc.gI().effects.add(eff);
                    }
                    effectSpawned = true;
                }
                if (template.timelines[variantIndex][frameIndex].effectId > 0 && !mConfig.gI().readBoolean(11) && GameSrc.gI().effects.size() < 80) {
                    short effId = template.timelines[variantIndex][frameIndex].effectId;
                    // Skill 53 khi caster co hieu ung 122: 359 doi thanh 367, bo 360/361
                    if (skill != null && skill.idTemplate == 53 && hasSusanoo122()) {
                        if (effId == 359 && DataCenter.gI().effectData != null && 367 < DataCenter.gI().effectData.length
                                && DataCenter.gI().effectData[367] != null) {
                            effId = 367;
                        } else if ((effId == 360 || effId == 361) && DataCenter.gI().effectData != null && 374 < DataCenter.gI().effectData.length
                                && DataCenter.gI().effectData[374] != null) {
                            effId = 0;
                        }
                    }
                    if (effId > 0) {
                        LangLa_EffectAnim eff;
                        // Lat hieu ung theo huong cua caster
                        if (caster.direction == 3) {
                            eff = new LangLa_EffectAnim(effId,
                                    ((Char) caster).cx - template.timelines[variantIndex][frameIndex].effectDx,
                                    ((Char) caster).cy + template.timelines[variantIndex][frameIndex].effectDy);
                            eff.flip = true;
                        } else {
                            eff = new LangLa_EffectAnim(effId,
                                    ((Char) caster).cx + template.timelines[variantIndex][frameIndex].effectDx,
                                    ((Char) caster).cy + template.timelines[variantIndex][frameIndex].effectDy);
                        }
                        GameSrc.gI().effects.add(eff);
                    }
                }
                // effectSpawned is set even when flag 11 or the 80-bullet cap stops the bullet, so
                // the finish step adds no hit effect for this cast.
                if (template.timelines[variantIndex][frameIndex].bulletId > 0 && target != null) {
                    effectSpawned = true;
                    if (!mConfig.gI().readBoolean(11) && GameSrc.gI().bullets.size() < 80) {
                        int x, y;
                        // The bullet offset's sign is the reverse of the effect offset: direction
                        // 3 adds bulletDx and other directions subtract it.
                        if (caster.direction == 3) {
                            x = ((Char) caster).cx + template.timelines[variantIndex][frameIndex].bulletDx;
                            y = ((Char) caster).cy + template.timelines[variantIndex][frameIndex].bulletDy;
                        } else {
                            x = ((Char) caster).cx - template.timelines[variantIndex][frameIndex].bulletDx;
                            y = ((Char) caster).cy + template.timelines[variantIndex][frameIndex].bulletDy;
                        }
                        // Half the screen width is used as the distance of the extra ring bullets
                        // from the target.
                        int hwS = (DataCenter.gI().widthScreen / 2);
                        LangLa_Bullet splash = new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, x, y, target, template.hitEffect, template.hitType);
                        GameSrc.gI().bullets.add(splash);

                        // Kieu 5: them 8 dan bay tu xung quanh ve muc tieu
                        if (splash.getTemplate().type == 5 && GameSrc.gI().bullets.size() + 8 <= 88) {
                            GameSrc.gI().bullets.add(new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, target.cx + hwS, target.cy, new LangLa_PointTarget(target.cx, target.cy), template.hitEffect, template.hitType));
                            GameSrc.gI().bullets.add(new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, target.cx + hwS, target.cy + hwS, new LangLa_PointTarget(target.cx, target.cy), template.hitEffect, template.hitType));
                            GameSrc.gI().bullets.add(new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, target.cx + hwS, target.cy - hwS, new LangLa_PointTarget(target.cx, target.cy), template.hitEffect, template.hitType));
                            GameSrc.gI().bullets.add(new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, target.cx - hwS, target.cy, new LangLa_PointTarget(target.cx, target.cy), template.hitEffect, template.hitType));
                            GameSrc.gI().bullets.add(new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, target.cx - hwS, target.cy + hwS, new LangLa_PointTarget(target.cx, target.cy), template.hitEffect, template.hitType));
                            GameSrc.gI().bullets.add(new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, target.cx - hwS, target.cy - hwS, new LangLa_PointTarget(target.cx, target.cy), template.hitEffect, template.hitType));
                            GameSrc.gI().bullets.add(new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, target.cx, target.cy + hwS, new LangLa_PointTarget(target.cx, target.cy), template.hitEffect, template.hitType));
                            GameSrc.gI().bullets.add(new LangLa_Bullet(template.timelines[variantIndex][frameIndex].bulletId, target.cx, target.cy - hwS, new LangLa_PointTarget(target.cx, target.cy), template.hitEffect, template.hitType));
                        }
                        return;
                    }
                }
            } else {
                // Ket thuc skill
                if (skill.idTemplate == 39) {
                    GameSrc.gI().endSpecialSkill();
                }
                // Clearing skillCast ends the cast; the player's character goes back to standing
                // through resetToStand, others just get status 0.
                caster.skillCast = null;
                if (caster.isMe()) {
                    caster.resetToStand();
                } else {
                    caster.status = 0;
                }
                // A fallback hit effect is shown only when no frame already handled the target,
                // under the same flag-11 and 80-effect limits.
                if (!effectSpawned && target != null && template.hitEffect > 0 && !mConfig.gI().readBoolean(11) && GameSrc.gI().effects.size() < 80) {
                    short sx = (target.status == 5 && targetX != 0) ? targetX : target.cx;
                    short sy = (target.status == 5 && targetY != 0) ? targetY : target.cy;
                    LangLa_EffectAnim eff = new LangLa_EffectAnim(template.hitEffect, sx, sy);
                    // Kieu 1: dat hieu ung tai diem neo cua muc tieu
                    if (template.hitType == 1 && target.status != 5) {
                        eff = new LangLa_EffectAnim(template.hitEffect, target.anchorX(), target.anchorY());
                    }
                    if (skill != null && (skill.idTemplate == 47 || skill.idTemplate == 48 || skill.idTemplate == 49 || skill.idTemplate == 51 || skill.idTemplate == 53) && caster != null) {
                        eff.flip = (caster.direction == 3);
                    }
                    GameSrc.gI().effects.add(eff);
                }
                // Mob bi trung: quay ve phia caster va bi day ra xa
                if (target != null && target instanceof Mob) {
                    Mob monster = (Mob) target;
                    target.setDir(caster);

                    if (target.cx < caster.cx) {
                        monster.knockX = -2;
                    } else {
                        monster.knockX = 2;
                    }
                    if (target.cy < caster.cy) {
                        monster.knockY = -1;
                    } else {
                        monster.knockY = 1;
                    }
                    // Targets with status 3 are pushed but skip startHurt.
                    if (target.status != 3) {
                        target.startHurt();
                    }
                }
            }
        } catch (Exception _e) {
            // Any failure, including a null template or an out-of-range timeline, ends the cast
            // and restores the caster's stance.
            caster.skillCast = null;
            caster.resetToStand();
        }
    }

    private boolean hasSusanoo122() { // caster co hieu ung id 122 khong
        if (caster == null || caster.vEffect == null) {
            return false;
        }
        // Linear scan of the caster's vEffect list; it stops at the first entry with id 122.
        for (int i = 0; i < caster.vEffect.size(); i++) {
            valvonix.Effect ef = (valvonix.Effect) caster.vEffect.elementAt(i);
            if (ef != null && ef.id == 122) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nap truoc icon cua cac frame trong hieu ung effId qua
     * LangLa_ImageLoader.preloadCharIcon.
     */
    private void preloadEffectL(int effId, boolean first) {
        try {
            // Ids at or below 0, or past the end of effectData, are ignored, as are frame ids
            // outside frameData.
            if (effId <= 0 || DataCenter.gI().effectData == null || effId >= DataCenter.gI().effectData.length) {
                return;
            }
            LangLa_EffectData eff = DataCenter.gI().effectData[effId];
            if (eff == null || eff.frames == null) {
                return;
            }
            for (int fi = 0; fi < eff.frames.length; fi++) {
                short idx = eff.frames[fi].frameId;
                if (idx <= 0 || DataCenter.gI().frameData == null || idx >= DataCenter.gI().frameData.length) {
                    continue;
                }
                LangLa_FrameData frame = DataCenter.gI().frameData[idx];
                if (frame == null || frame.parts == null) {
                    continue;
                }
                for (int j = 0; j < frame.parts.length; j++) {
                    // The & 0xffff reads the short icon id as unsigned. The second argument is
                    // true only for the first two parts of each frame, and only when first is set.
                    LangLa_ImageLoader.preloadCharIcon(frame.parts[j].iconId & 0xffff, first && j < 2);
                }
            }
        } catch (Exception e) {
            // loi nap truoc duoc bo qua
        }
    }

    /**
     * Nap truoc icon cua timeline hien tai va cac hieu ung lien quan cua skill.
     */
    private void preloadSkillIcons() {
        try {
            // The same flag 11 that suppresses effects also turns off preloading.
            if (template == null || mConfig.gI().readBoolean(11)) {
                return;
            }
            // Skill cua nguoi khac chi nap khi caster o gan vung camera
            if (caster != null && !caster.isMe() && !Utlis.inRange(
                    ((Char) caster).cx - 120, ((Char) caster).cy - 120,
                    ((Char) caster).cx + 120, ((Char) caster).cy + 120,
                    DataCenter.gI().viewLeft, DataCenter.gI().viewTop, DataCenter.gI().viewRight, DataCenter.gI().viewBottom)) {
                return;
            }
            // 1) Timeline hien tai: hieu ung va dan cua moi frame
            if (template.timelines != null && variantIndex >= 0 && variantIndex < template.timelines.length
                    && template.timelines[variantIndex] != null) {
                LangLa_SkillFrame[] tl = template.timelines[variantIndex];
                for (int i = 0; i < tl.length; i++) {
                    if (tl[i].effectId > 0) {
                        // Only the first frame's effect is preloaded with first set.
                        preloadEffectL(tl[i].effectId, i == 0);
                    }
                    // For a frame bullet, the template's own icons and, if present, its effect are
                    // also preloaded.
                    if (tl[i].bulletId > 0 && DataCenter.gI().bulletTemplates != null && tl[i].bulletId < DataCenter.gI().bulletTemplates.length) {
                        LangLa_BulletTemplate ef = DataCenter.gI().bulletTemplates[tl[i].bulletId];
                        if (ef != null) {
                            if (ef.icons != null) {
                                for (int j = 0; j < ef.icons.length; j++) {
                                    LangLa_ImageLoader.preloadCharIcon(ef.icons[j] & 0xffff, false);
                                }
                            }
                            if (ef.effectId > 0) {
                                preloadEffectL(ef.effectId, false);
                            }
                        }
                    }
                }
            }
            // 2) Hieu ung trung muc tieu
            if (template.hitEffect > 0) {
                preloadEffectL(template.hitEffect, false);
            }
            // 3) Skill 55: hieu ung 369..375
            if (skill != null && skill.idTemplate == 55) {
                for (int i = 369; i <= 375; i++) {
                    preloadEffectL(i, false);
                }
            }
            // 4) Skill 53: hieu ung 362/363
            if (skill != null && skill.idTemplate == 53) {
                preloadEffectL(362, false);
                preloadEffectL(363, false);
            }
            // 5) Hieu ung thay the khi caster co hieu ung 122
            if (skill != null) {
                // The alternate effect from Effect.getAltEffect is loaded only while the caster
                // carries effect 122, matching the swap made in advance.
                int altEffectId = Effect.getAltEffect(skill.idTemplate);
                if (altEffectId > 0 && hasSusanoo122()) {
                    preloadEffectL(altEffectId, true);
                }
            }
        } catch (Exception e) {
            // loi nap truoc duoc bo qua
        }
    }
}
