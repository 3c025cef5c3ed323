/*
 * Holds one ad-config record as plain mutable state: every field is public and every setter stores
 * its argument unchanged, with no check, copy or derived value, so a reader sees exactly what was
 * last set. The fields fall into groups by name: strings ending in "mode", booleans ending in
 * "flag", strings starting with "fb_", plus check_localad, moreapps and privacypolicy. A boolean
 * whose setter never ran reads false and a string reads null, so readers of these fields need to
 * handle both.
 */
package com.drabenia.customnavbar;

/**
 * One ad-config record from the server: public fields named as the record's JSON keys, each
 * with its setter. Entry 0 of CON_MyApplication.xnsvideo_data is the one the screens read.
 */
public class AdConfig2 {
    /**
     * The one boolean outside the flag group; like the flags it stays false until its setter runs.
     */
    public boolean check_localad;
    /**
     * Mode strings, 20 of them, one per named slot. This class only stores them and never compares
     * them, so what each value means rests with the code that reads it.
     */
    public String startonenativemode;
    public String starttwonativemode;
    public String starttwosmallnativemode;
    public String basenativemode;
    public String colornativemode;
    public String colposnativemode;
    public String sizenativemode;
    public String exitnativemode;
    public String startonebannermode;
    public String starttwosmallbannermode;
    public String basebannermode;
    public String colposbannermode;
    public String taptostartmode;
    public String taptostarttwomode;
    public String splashmode;
    public String starttwoshowingmode;
    public String twobtnmode;
    public String colorposmode;
    public String optionshowingmode;
    public String exityesmode;
    /**
     * Flag booleans, also 20, and each mode string above has a flag with the same prefix.
     * splashflag sits between the banner and tap-to-start flags here, unlike splashmode among the
     * modes, but field order has no effect on how they are set or read.
     */
    public boolean startonenativeflag;
    public boolean starttwonativeflag;
    public boolean starttwosmallnativeflag;
    public boolean basenativeflag;
    public boolean colornativeflag;
    public boolean colposnativeflag;
    public boolean sizenativeflag;
    public boolean exitnativeflag;
    public boolean startonebannerflag;
    public boolean starttwosmallbannerflag;
    public boolean basebannerflag;
    public boolean colposbannerflag;
    public boolean splashflag;
    public boolean taptostartflag;
    public boolean taptostarttwoflag;
    public boolean starttwoshowingflag;
    public boolean twobtnflag;
    public boolean colorposflag;
    public boolean optionshowingflag;
    public boolean exityesflag;
    /**
     * fb_ strings, 17 in all: names ending in "ad" for the native and banner slots, and names
     * ending in "inter" for the others. Not every slot has one: startonenative,
     * starttwosmallnative and colposnative have a mode and a flag but no fb_ field.
     */
    public String fb_starttwonativead;
    public String fb_basenativead;
    public String fb_colornativead;
    public String fb_sizenativead;
    public String fb_exitnativead;
    public String fb_startonebannerad;
    public String fb_starttwosmallbannerad;
    public String fb_basebannerad;
    public String fb_colposbannerad;
    public String fb_splash_inter;
    public String fb_taptostartinter;
    public String fb_taptostarttwointer;
    public String fb_starttwoshowinginter;
    public String fb_twobtninter;
    public String fb_colorposinter;
    public String fb_optionshowinginter;
    public String fb_exityesinter;
    /**
     * Same names as AdConfig.MOREAPPS and AdConfig.PRIVACY_POLICY, but nothing in this class
     * copies between them.
     */
    public String moreapps;
    public String privacypolicy;

    /**
     * Each setter from here down assigns one field and touches no other; null passes straight
     * through, and a second call replaces the first value.
     */
    public void setCheck_localad(boolean check_localad) {
        this.check_localad = check_localad;
    }

    public void setStartonenativemode(String startonenativemode) {
        this.startonenativemode = startonenativemode;
    }

    public void setStarttwonativemode(String starttwonativemode) {
        this.starttwonativemode = starttwonativemode;
    }

    public void setStarttwosmallnativemode(String starttwosmallnativemode) {
        this.starttwosmallnativemode = starttwosmallnativemode;
    }

    public void setBasenativemode(String basenativemode) {
        this.basenativemode = basenativemode;
    }

    public void setColornativemode(String colornativemode) {
        this.colornativemode = colornativemode;
    }

    public void setColposnativemode(String colposnativemode) {
        this.colposnativemode = colposnativemode;
    }

    public void setSizenativemode(String sizenativemode) {
        this.sizenativemode = sizenativemode;
    }

    public void setExitnativemode(String exitnativemode) {
        this.exitnativemode = exitnativemode;
    }

    public void setStartonebannermode(String startonebannermode) {
        this.startonebannermode = startonebannermode;
    }

    public void setStarttwosmallbannermode(String starttwosmallbannermode) {
        this.starttwosmallbannermode = starttwosmallbannermode;
    }

    public void setBasebannermode(String basebannermode) {
        this.basebannermode = basebannermode;
    }

    public void setColposbannermode(String colposbannermode) {
        this.colposbannermode = colposbannermode;
    }

    public void setTaptostartmode(String taptostartmode) {
        this.taptostartmode = taptostartmode;
    }

    public void setTaptostarttwomode(String taptostarttwomode) {
        this.taptostarttwomode = taptostarttwomode;
    }

    public void setSplashmode(String splashmode) {
        this.splashmode = splashmode;
    }

    public void setStarttwoshowingmode(String starttwoshowingmode) {
        this.starttwoshowingmode = starttwoshowingmode;
    }

    public void setTwobtnmode(String twobtnmode) {
        this.twobtnmode = twobtnmode;
    }

    public void setColorposmode(String colorposmode) {
        this.colorposmode = colorposmode;
    }

    public void setOptionshowingmode(String optionshowingmode) {
        this.optionshowingmode = optionshowingmode;
    }

    public void setExityesmode(String exityesmode) {
        this.exityesmode = exityesmode;
    }

    /**
     * Flag setters, one per flag field, in the same order as the fields.
     */
    public void setStartonenativeflag(boolean startonenativeflag) {
        this.startonenativeflag = startonenativeflag;
    }

    public void setStarttwonativeflag(boolean starttwonativeflag) {
        this.starttwonativeflag = starttwonativeflag;
    }

    public void setStarttwosmallnativeflag(boolean starttwosmallnativeflag) {
        this.starttwosmallnativeflag = starttwosmallnativeflag;
    }

    public void setBasenativeflag(boolean basenativeflag) {
        this.basenativeflag = basenativeflag;
    }

    public void setColornativeflag(boolean colornativeflag) {
        this.colornativeflag = colornativeflag;
    }

    public void setColposnativeflag(boolean colposnativeflag) {
        this.colposnativeflag = colposnativeflag;
    }

    public void setSizenativeflag(boolean sizenativeflag) {
        this.sizenativeflag = sizenativeflag;
    }

    public void setExitnativeflag(boolean exitnativeflag) {
        this.exitnativeflag = exitnativeflag;
    }

    public void setStartonebannerflag(boolean startonebannerflag) {
        this.startonebannerflag = startonebannerflag;
    }

    public void setStarttwosmallbannerflag(boolean starttwosmallbannerflag) {
        this.starttwosmallbannerflag = starttwosmallbannerflag;
    }

    public void setBasebannerflag(boolean basebannerflag) {
        this.basebannerflag = basebannerflag;
    }

    public void setColposbannerflag(boolean colposbannerflag) {
        this.colposbannerflag = colposbannerflag;
    }

    public void setSplashflag(boolean splashflag) {
        this.splashflag = splashflag;
    }

    public void setTaptostartflag(boolean taptostartflag) {
        this.taptostartflag = taptostartflag;
    }

    public void setTaptostarttwoflag(boolean taptostarttwoflag) {
        this.taptostarttwoflag = taptostarttwoflag;
    }

    public void setStarttwoshowingflag(boolean starttwoshowingflag) {
        this.starttwoshowingflag = starttwoshowingflag;
    }

    public void setTwobtnflag(boolean twobtnflag) {
        this.twobtnflag = twobtnflag;
    }

    public void setColorposflag(boolean colorposflag) {
        this.colorposflag = colorposflag;
    }

    public void setOptionshowingflag(boolean optionshowingflag) {
        this.optionshowingflag = optionshowingflag;
    }

    public void setExityesflag(boolean exityesflag) {
        this.exityesflag = exityesflag;
    }

    /**
     * Setter names keep the field's spelling and raise only its first letter, as in
     * setFb_splash_inter for fb_splash_inter, the JavaBeans setter form. Renaming a field without
     * its setter would break that pairing.
     */
    public void setFb_starttwonativead(String fb_starttwonativead) {
        this.fb_starttwonativead = fb_starttwonativead;
    }

    public void setFb_basenativead(String fb_basenativead) {
        this.fb_basenativead = fb_basenativead;
    }

    public void setFb_colornativead(String fb_colornativead) {
        this.fb_colornativead = fb_colornativead;
    }

    public void setFb_sizenativead(String fb_sizenativead) {
        this.fb_sizenativead = fb_sizenativead;
    }

    public void setFb_exitnativead(String fb_exitnativead) {
        this.fb_exitnativead = fb_exitnativead;
    }

    public void setFb_startonebannerad(String fb_startonebannerad) {
        this.fb_startonebannerad = fb_startonebannerad;
    }

    public void setFb_starttwosmallbannerad(String fb_starttwosmallbannerad) {
        this.fb_starttwosmallbannerad = fb_starttwosmallbannerad;
    }

    public void setFb_basebannerad(String fb_basebannerad) {
        this.fb_basebannerad = fb_basebannerad;
    }

    public void setFb_colposbannerad(String fb_colposbannerad) {
        this.fb_colposbannerad = fb_colposbannerad;
    }

    public void setFb_splash_inter(String fb_splash_inter) {
        this.fb_splash_inter = fb_splash_inter;
    }

    public void setFb_taptostartinter(String fb_taptostartinter) {
        this.fb_taptostartinter = fb_taptostartinter;
    }

    public void setFb_taptostarttwointer(String fb_taptostarttwointer) {
        this.fb_taptostarttwointer = fb_taptostarttwointer;
    }

    public void setFb_starttwoshowinginter(String fb_starttwoshowinginter) {
        this.fb_starttwoshowinginter = fb_starttwoshowinginter;
    }

    public void setFb_twobtninter(String fb_twobtninter) {
        this.fb_twobtninter = fb_twobtninter;
    }

    public void setFb_colorposinter(String fb_colorposinter) {
        this.fb_colorposinter = fb_colorposinter;
    }

    public void setFb_optionshowinginter(String fb_optionshowinginter) {
        this.fb_optionshowinginter = fb_optionshowinginter;
    }

    public void setFb_exityesinter(String fb_exityesinter) {
        this.fb_exityesinter = fb_exityesinter;
    }

    /**
     * Last two setters; like the rest they store the value as given and do not update AdConfig.
     */
    public void setMoreapps(String moreapps) {
        this.moreapps = moreapps;
    }

    public void setPrivacypolicy(String privacypolicy) {
        this.privacypolicy = privacypolicy;
    }
}
