/*
 * Describes a catalogue site as an ORMLite row of the sites table. It is also Parcelable, so it
 * can be passed between components. The column-name constants are used both in the field
 * annotations and in SitesDao's queries. Sites read back from a Parcel get their fields in exactly
 * the order writeToParcel writes them. favourite is stored as an int, and isFavourite counts only
 * the value 1.
 */
package com.ralnelor.market.diarios.core.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A news site of the catalogue. idCountry is a 1-based index into the country arrays; favourite
 * is 1 for the user's favourites and 0 otherwise.
 */
@DatabaseTable(tableName = "sites")
public class Sites implements Parcelable {
	/**
	 * These strings are the actual column names, so renaming one changes the schema and every
	 * query that uses it.
	 */
	public static final String ID_SITE = "idSite";
	public static final String SHORT_TEXT = "shortText";
	public static final String ID_COUNTRY = "idCountry";
	public static final String GROUP_NAME = "groupName";
	public static final String FAVOURITE = "favourite";

	/**
	 * The id comes from the catalogue rather than being generated, and a second row with the same
	 * id fails to insert.
	 */
	@DatabaseField(id = true, columnName = ID_SITE)
	private int idSite;
	@DatabaseField(columnName = SHORT_TEXT)
	private String shortText;
	/**
	 * Fields without a columnName are stored under their field names.
	 */
	@DatabaseField
	private String URL;
	@DatabaseField
	private String iconText;
	@DatabaseField
	private String iconColor;
	@DatabaseField(columnName = ID_COUNTRY)
	private int idCountry;
	@DatabaseField
	private String countryName;
	@DatabaseField(columnName = GROUP_NAME)
	private String groupName;
	/**
	 * The catalogue constructor leaves this at 0, so every site starts out as not a favourite.
	 */
	@DatabaseField(columnName = FAVOURITE)
	private int favourite;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public Sites() {
	}

	public Sites(int idSite, String shortText, String URL, String iconText, String iconColor,
			int idCountry, String groupName) {
		this.idSite = idSite;
		this.shortText = shortText;
		this.URL = URL;
		this.iconText = iconText;
		this.iconColor = iconColor;
		this.idCountry = idCountry;
		this.groupName = groupName;
	}

	/**
	 * Must read the fields in the same order and with the same types as writeToParcel; adding a
	 * field means changing both methods.
	 */
	private Sites(Parcel in) {
		idSite = in.readInt();
		shortText = in.readString();
		URL = in.readString();
		iconText = in.readString();
		iconColor = in.readString();
		idCountry = in.readInt();
		countryName = in.readString();
		groupName = in.readString();
		favourite = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(idSite);
		out.writeString(shortText);
		out.writeString(URL);
		out.writeString(iconText);
		out.writeString(iconColor);
		out.writeInt(idCountry);
		out.writeString(countryName);
		out.writeString(groupName);
		out.writeInt(favourite);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up CREATOR by name to rebuild Sites objects from a Parcel.
	 */
	public static final Parcelable.Creator<Sites> CREATOR = new Parcelable.Creator<Sites>() {
		@Override
		public Sites createFromParcel(Parcel in) {
			return new Sites(in);
		}

		@Override
		public Sites[] newArray(int size) {
			return new Sites[size];
		}
	};

	public int getIdSite() {
		return idSite;
	}

	public String getShortText() {
		return shortText;
	}

	public String getURL() {
		return URL;
	}

	public String getIconText() {
		return iconText;
	}

	public String getIconColor() {
		return iconColor;
	}

	public int getIdCountry() {
		return idCountry;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getGroupName() {
		return groupName;
	}

	public boolean isFavourite() {
		// Any value other than 1 counts as not a favourite.
		return favourite == 1;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}
}
