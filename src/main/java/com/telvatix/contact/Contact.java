/*
 * Holds one address-book entry and converts it to and from vCard 2.1 text. setVCard scans the
 * CRLF-separated "KEY:value" lines after BEGIN:VCARD, matches each key exactly (parameters and
 * trailing colon included) and fills the fields. toVCard writes the same keys back to an
 * OutputStream. Phone numbers pass through normalizeNumber on export and in addMobilePhone. Mobile
 * numbers are kept as a list and carried in a single TEL;CELL line joined with ';'.
 */
package com.telvatix.contact;

import TalreRio.Util.Base64;
import TalreRio.Util.Log;
import TalreRio.Util.StringUtil;

import android.telephony.PhoneNumberUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Contact {

    /**
     * Both parsing and writing use CRLF as the line end; text whose lines end with a bare LF has
     * no CRLF, so setVCard never enters its loop and returns false.
     */
    private static final String NL = "\r\n";

    /**
     * Stays -1 until a setter runs; the shown code reads it only for the photo-size log message in
     * toVCard.
     */
    private long id = -1;

    private String displayName;

    private String familyName;

    private String givenName;

    private String homePhone;

    private String workPhone;

    /**
     * Starts as an empty list so that isEmpty, addMobilePhone and toVCard can iterate without null
     * checks; setVCard replaces the list instead of appending to it.
     */
    private List<String> mobilePhone = new ArrayList<String>();

    private String homeEmail;

    private String workEmail;

    private String company;

    private String position;

    /**
     * The five ha-prefixed fields map to components 2 to 6 of ADR;HOME; the wa-prefixed fields
     * below do the same for ADR;WORK.
     */
    private String hastreet;

    private String hacity;

    private String haregion;

    private String hapoCode;

    private String hacountry;

    private String wastreet;

    private String wacity;

    private String waregion;

    private String wapoCode;

    private String wacountry;

    private byte[] photo;

    private String notes;

    private String webpage;

    private String im_qq;

    private String im_msn;

    public void setId(String i)
    {
        // Long.parseLong throws NumberFormatException on null or non-numeric text, leaving id
        // unchanged.
        id = Long.parseLong(i);
    }

    public void setId(long i)
    {
        id = i;
    }

    public long getId()
    {
        return id;
    }


    /**
     * Returns true only if an N key, a phone key or an email containing '@' was seen; a card with
     * only FN, ORG or NOTE gives false. Nothing is cleared first, so fields absent from the card
     * keep their earlier values. On malformed input it returns early with whatever was parsed so
     * far.
     */
    public boolean setVCard(String vCard) {
        Log.trace("Creating contact from vCard");

        int i = vCard.indexOf("BEGIN:VCARD");
        if (i == -1) {
            return false;
        }

        boolean contactOK = false;
        i += "BEGIN:VCARD".length();

        int length = vCard.length();

        // argStart always points at the CRLF ending the previous line, so each key starts delimLen
        // characters after it.
        int argStart = vCard.indexOf(NL, i);
        int delimLen = NL.length();
        String key;
        String value;
        while ((argStart != -1) && (argStart <= length)) {
            int index = vCard.indexOf(':', argStart);

            if (index == -1) {
                Log.info("wrong vcard: " + vCard);
                return contactOK;
            }
            // The key keeps its colon, e.g. "TEL;CELL:", so the comparisons below match the full
            // key text; a variant such as "TEL;CELL;PREF:" matches nothing and is ignored.
            key = vCard.substring(argStart + delimLen, index + 1);
            // Searching from the colon makes the value everything up to the end of that line; a
            // line ending right after the colon gives an empty value.
            argStart = vCard.indexOf(NL, index);
            if(argStart == -1)
            {
                Log.info("wrong vcard: " + vCard);
                return contactOK;
            }
            value = vCard.substring(index + 1, argStart);
            // The END:VCARD line yields the key "END:", which stops the scan.
            if ("END:".equals(key)) {
                Log.info("vCard parsed");
                break;
            }

            if ("FN:".equals(key)) {
                displayName = value;
            } else if ("N:".equals(key)) {
                contactOK = true;
                // The first ';'-separated part becomes familyName and the second, when present,
                // givenName; further components are ignored.
                String[] name = StringUtil.split(value, ";");
                familyName = name[0];
                if (name.length > 1) {
                    givenName = name[1];
                }
            } else if ("EMAIL;PREF;INTERNET:".equals(key)) {
                // Addresses failing checkEmail are dropped and do not count toward contactOK.
                if(checkEmail(value))
                {
                    contactOK = true;
                    homeEmail = value;
                }
            } else if ("EMAIL;INTERNET:".equals(key)) {
                if(checkEmail(value))
                {
                    contactOK = true;
                    workEmail = value;
                }
            } else if ("TEL;VOICE;WORK:".equals(key)) {
                contactOK = true;
                workPhone = value;
            } else if ("TEL;VOICE;HOME:".equals(key)) {
                contactOK = true;
                homePhone = value;
            } else if ("TEL;CELL:".equals(key)) {
                contactOK = true;
                String[] numbers = StringUtil.split(value, ";");
                // All mobile numbers travel in one line separated by ';', as toVCard writes them;
                // unlike addMobilePhone, these numbers are stored without normalizing or duplicate
                // checks.
                mobilePhone = new ArrayList<String>(Arrays.asList(numbers));
            } else if ("X-QQ:".equals(key)) {
                im_qq = value;
            } else if ("X-MSN:".equals(key)) {
                im_msn = value;
            } else if ("ORG:".equals(key)) {
                company = value;
            } else if ("TITLE:".equals(key)) {
                position = value;
            } else if ("ADR;HOME:".equals(key)) {
                // Indices 2 to 6 skip the two leading ADR components that toVCard writes empty as
                // ";;". For example ";;Main St 1;Beijing;BJ;100000;CN" gives street "Main St 1",
                // city "Beijing", region "BJ", postcode "100000", country "CN"; a shorter value
                // leaves the later fields unchanged.
                String[] adr = StringUtil.split(value, ";");
                if (adr.length > 2) {
                    hastreet = adr[2];
                }
                if (adr.length > 3) {
                    hacity = adr[3];
                }
                if (adr.length > 4) {
                    haregion = adr[4];
                }
                if (adr.length > 5) {
                    hapoCode = adr[5];
                }
                if (adr.length > 6) {
                    hacountry = adr[6];
                }
            } else if ("ADR;WORK:".equals(key)) {
                String[] adr = StringUtil.split(value, ";");
                if (adr.length > 2) {
                    wastreet = adr[2];
                }
                if (adr.length > 3) {
                    wacity = adr[3];
                }
                if (adr.length > 4) {
                    waregion = adr[4];
                }
                if (adr.length > 5) {
                    wapoCode = adr[5];
                }
                if (adr.length > 6) {
                    wacountry = adr[6];
                }
            } else if ("NOTE:".equals(key)) {
                notes = value;
            } else if ("URL:".equals(key)) {
                webpage = value;
            } else if ("PHOTO;ENCODING=b;TYPE=JPEG:".equals(key)) {
                 // photo data spans several lines up to the END: marker
                 int photoEnd = vCard.indexOf("END:",argStart + delimLen);
                 if (photoEnd == -1) {
                     Log.info("wrong vcard: " + vCard);
                     return contactOK;
                 }
                 // The value runs from after the colon to just before "END:", so it still contains
                 // the CRLFs of the folded lines.
                 value = vCard.substring(index + 1, photoEnd);
                 // The CRLFs are removed so that Base64.decode sees one continuous encoded string.
                 byte[] photoArr = value.replace(NL, "").getBytes();
                 photo = Base64.decode(photoArr);
                 // Moving argStart back to the CRLF before "END:" makes the next iteration read
                 // the key "END:" and stop.
                 argStart = photoEnd - delimLen;
            }
        }
        return contactOK;
    }

    /**
     * Builds the whole card in a buffer and writes it in a single call. A write failure is only
     * logged; the stream is not flushed or closed here.
     */
    public void toVCard(OutputStream os) {

        StringBuffer vCardBuff = new StringBuffer();
        vCardBuff.append("BEGIN:VCARD").append(NL);
        vCardBuff.append("VERSION:2.1").append(NL);
        // N is always written, even with both names null, giving "N:;".
        vCardBuff.append("N:").append(noEmpty(familyName)).append(";")
                 .append(noEmpty(givenName)).append(NL);
        // FN is the name as the phone shows it; without one, the names are joined with no
        // separator: "李" + "雷" gives "李雷".
        vCardBuff.append("FN:").append(StringUtil.isNullOrEmpty(displayName)
                ? noEmpty(familyName) + noEmpty(givenName) : displayName).append(NL);

        // appendField skips null values only; an empty string still produces a line such as
        // "EMAIL;INTERNET:".
        appendField(vCardBuff, "EMAIL;PREF;INTERNET:", homeEmail);
        appendField(vCardBuff, "EMAIL;INTERNET:", workEmail);
        appendField(vCardBuff, "TEL;VOICE;HOME:", normalizeNumber(homePhone));
        appendField(vCardBuff, "TEL;VOICE;WORK:", normalizeNumber(workPhone));
        StringBuffer sb  = new StringBuffer();
        for(String number : mobilePhone)
        {
            // For ["13800000000", "13900000000"] this builds "13800000000;13900000000;", and the
            // trailing ';' is removed below.
            sb.append(number).append(";");
        }
        if(sb.length() > 0)
        {
            sb.deleteCharAt(sb.length()-1);
            appendField(vCardBuff, "TEL;CELL:", sb.toString());
        }

        appendField(vCardBuff, "X-QQ:", im_qq);
        appendField(vCardBuff, "X-MSN:", im_msn);
        appendField(vCardBuff, "ORG:", company);
        appendField(vCardBuff, "TITLE:", position);
        // Both ADR lines are written even when every part is null, giving "ADR;HOME:;;;;;;".
        vCardBuff.append("ADR;HOME:;;").append(noEmpty(hastreet)).append(";").append(noEmpty(hacity)).append(";").append(noEmpty(haregion)).append(";")
                 .append(noEmpty(hapoCode)).append(";").append(noEmpty(hacountry)).append(NL);
        vCardBuff.append("ADR;WORK:;;").append(noEmpty(wastreet)).append(";").append(noEmpty(wacity)).append(";").append(noEmpty(waregion)).append(";")
                 .append(noEmpty(wapoCode)).append(";").append(noEmpty(wacountry)).append(NL);

        appendField(vCardBuff, "NOTE:", notes);
        appendField(vCardBuff, "URL:", webpage);

        if(photo != null && photo.length > 0)
        {
            // Base64 photo, folded into 75-character lines; omitted above 60k
            sb = new StringBuffer();
            String photoString = new String(Base64.encode(photo));
            // The limit applies to the encoded text: 61440 characters, which is at most 46080 raw
            // photo bytes.
            if(photoString.length() <= 60 * 1024)
            {
                // For 160 encoded characters this yields lines of 75, 75 and 10, each ending in
                // CRLF; appendField adds one more CRLF, leaving a blank line that setVCard skips
                // because it reads the photo up to "END:".
                int offset = 75;
                while(photoString.length() > offset)
                {
                    sb.append(photoString.substring(0, offset));
                    sb.append(NL);
                    photoString = photoString.substring(offset);
                }
                sb.append(photoString);
                sb.append(NL);
                photoString = sb.toString();
                appendField(vCardBuff, "PHOTO;ENCODING=b;TYPE=JPEG:", photoString);
            }else
            {
                Log.info("contact id " + id + " photo size exceed limit,omit it");
            }
        }

        vCardBuff.append("END:VCARD").append(NL);
        try {
        	// String.getBytes() uses the platform default charset, which is UTF-8 on Android, so
        	// names such as "李雷" are written as UTF-8 bytes.
        	os.write(vCardBuff.toString().getBytes());
        } catch (IOException ex) {
            Log.trace(ex.toString());
        }
    }

    /**
     * Removes separators such as spaces and dashes, then drops a leading "+86", or otherwise a
     * bare "+". For example "+86 138-0000-0000" becomes "13800000000" and "+1 555 0100" becomes
     * "15550100".
     */
    private String normalizeNumber(String number) {
        String result = PhoneNumberUtils.stripSeparators(number);
        if (result != null && result.startsWith("+86")) {
            result = result.substring(3);
        } else if (result != null && result.startsWith("+")) {
            result = result.substring(1);
        }
        return result;
    }

    private String noEmpty(String value) {
        return (value == null) ? "" : value;
    }

    private void appendField(StringBuffer out, String name, String val) {
        if (val != null) {
            out.append(name).append(val).append(NL);
        }
    }

    /**
     * Only checks that the text is non-empty and contains an '@'.
     */
    private boolean checkEmail(String email)
    {
        return (email != null &&
                !"".equals(email) &&
                email.indexOf("@") != -1);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String name) {
        givenName = name;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String name) {
        familyName = name;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String number) {
        homePhone = number;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String number) {
        workPhone = number;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes alter this contact directly.
     */
    public List<String> getMobilePhone() {
        return mobilePhone;
    }

    /**
     * The number is normalized before the duplicate check, so "+86 138-0000-0000" and
     * "13800000000" count as the same entry. A number that is null or empty after normalizing is
     * not added. Numbers stored by setVCard are raw, so they are compared in their raw form.
     */
    public void addMobilePhone(String number) {
        number = normalizeNumber(number);
        for(String num : mobilePhone)
        {
            if(num.equals(number)) return;
        }
        if(!StringUtil.isNullOrEmpty(number))
        {
            mobilePhone.add(number);
        }
    }

    public String getHomeEmail() {
        return homeEmail;
    }

    public void setHomeEmail(String email) {
        homeEmail = email;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public void setWorkEmail(String email) {
        workEmail = email;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String value) {
        company = value;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String value) {
        position = value;
    }

    public String getHAStreet() {
        return hastreet;
    }

    public void setHAStreet(String value) {
        hastreet = value;
    }

    public String getHACity() {
        return hacity;
    }

    public void setHACity(String value) {
        hacity = value;
    }

    public String getHARegion() {
        return haregion;
    }

    public void setHARegion(String value) {
        haregion = value;
    }

    public String getHAPoCode() {
        return hapoCode;
    }

    public void setHAPoCode(String value) {
        hapoCode = value;
    }

    public String getHAcountry() {
        return hacountry;
    }

    public void setHAcountry(String value) {
        hacountry = value;
    }

    public String getWAStreet() {
        return wastreet;
    }

    public void setWAStreet(String value) {
        wastreet = value;
    }

    public String getWACity() {
        return wacity;
    }

    public void setWACity(String value) {
        wacity = value;
    }

    public String getWARegion() {
        return waregion;
    }

    public void setWARegion(String value) {
        waregion = value;
    }

    public String getWAPoCode() {
        return wapoCode;
    }

    public void setWAPoCode(String value) {
        wapoCode = value;
    }

    public String getWAcountry() {
        return wacountry;
    }

    public void setWAcountry(String value) {
        wacountry = value;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String value) {
        notes = value;
    }

    public String getwebpage() {
        return webpage;
    }

    public void setwebpage(String value) {
        webpage = value;
    }

    public String getImQQ() {
        return im_qq;
    }

    public void setImQQ(String value) {
        im_qq = value;
    }

    public String getImMSN() {
        return im_msn;
    }

    public void setImMSN(String value) {
        im_msn = value;
    }

    public boolean isEmpty()
    {
        // Only phone numbers count; a contact with just a name or email addresses is reported as
        // empty.
        return StringUtil.isNullOrEmpty(homePhone) && mobilePhone.size() == 0 && StringUtil.isNullOrEmpty(workPhone);
    }
}
