/*
 * Holds one report's sender details (number, name, phone, email), its title and description, and
 * up to three attachments, each given by a URI, a real file path and a type string. The
 * constructor leaves no field null: strings start empty and URIs start as Uri.parse(""). toString
 * lists every field.
 */
package app.core;

import android.net.Uri;

public final class ReportData {
    public Uri data1Uri;
    public String data1Type;
    public String data1RealPath = "";
    public Uri data2Uri;
    public String data2RealPath;
    public String data2Type;
    public String data3RealPath;
    public Uri data3Uri;
    public String data3Type;
    public String description;
    public String email;
    public String key;
    public String name;
    public String no;
    public String phone;
    public String saveDate;
    public String title;

    /**
     * URIs are first set to null and then replaced by Uri.parse(""), a non-null empty Uri, so code
     * reading an unfilled attachment gets an empty value and no NullPointerException.
     */
    public ReportData() {
        this.data1Uri = null;
        this.data1Type = "";
        this.data2RealPath = "";
        this.data2Uri = null;
        this.data2Type = "";
        this.data3RealPath = "";
        this.data3Uri = null;
        this.data3Type = "";
        this.saveDate = "";
        this.key = "";
        this.no = "";
        this.name = "";
        this.phone = "";
        this.email = "";
        this.title = "";
        this.description = "";
        this.data1RealPath = "";
        this.data1Uri = Uri.parse("");
        this.data1Type = "";
        this.data2RealPath = "";
        this.data2Uri = Uri.parse("");
        this.data2Type = "";
        this.data3RealPath = "";
        this.data3Uri = Uri.parse("");
        this.data3Type = "";
        this.saveDate = "";
        this.key = "";
    }

    /**
     * Text fields are wrapped in single quotes and URIs are printed bare through their own
     * toString. Phone and email appear in full.
     */
    @Override
    public final String toString() {
        StringBuilder m = new StringBuilder("ReportData{No='");
        m.append(no);
        m.append("', Name='");
        m.append(name);
        m.append("', Phone='");
        m.append(phone);
        m.append("', Email='");
        m.append(email);
        m.append("', Title='");
        m.append(title);
        m.append("', Description='");
        m.append(description);
        m.append("', Data1RealPath='");
        m.append(data1RealPath);
        m.append("', Data1Uri=");
        m.append(data1Uri);
        m.append(", Data1Type='");
        m.append(data1Type);
        m.append("', Data2RealPath='");
        m.append(data2RealPath);
        m.append("', Data2Uri=");
        m.append(data2Uri);
        m.append(", Data2Type='");
        m.append(data2Type);
        m.append("', Data3RealPath='");
        m.append(data3RealPath);
        m.append("', Data3Uri=");
        m.append(data3Uri);
        m.append(", Data3Type='");
        m.append(data3Type);
        m.append("', SaveDate='");
        m.append(saveDate);
        m.append("', Key='");
        m.append(key);
        m.append("'}");
        return m.toString();
    }
}
