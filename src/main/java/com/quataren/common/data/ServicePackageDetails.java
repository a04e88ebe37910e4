/*
 * Holds one child entry of a ServicePackage, with a limit, price, name, icon URL and service type.
 * It is Parcelable so that ServicePackage can carry a list of them inside a Bundle.
 */
package com.quataren.common.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quataren.common.utils.GstoneUtil;

public class ServicePackageDetails implements Parcelable {
    /**
     * ServicePackage's comparator reads this to order children, largest limit first.
     */
    private int limit;
    private float price;
    private String servicePackageName;
    private String iconUrl;
    private int serviceType;

    public ServicePackageDetails() {
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getServicePackageName() {
        return servicePackageName;
    }

    public void setServicePackageName(String servicePackageName) {
        this.servicePackageName = servicePackageName;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Uri getIconUri() {
        // Returns null for a null or empty iconUrl; otherwise it passes iconUrl to
        // GstoneUtil.getHeadUri.
        return TextUtils.isEmpty(getIconUrl()) ? null : GstoneUtil.getHeadUri(getIconUrl());
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes serviceType before iconUrl, the reverse of their declaration order. The Parcel
     * constructor reads them in this same order, so both must change together.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeFloat(price);
        dest.writeString(servicePackageName);
        dest.writeInt(serviceType);
        dest.writeString(iconUrl);
    }

    /**
     * Lets Android rebuild entries from a Parcel, including when ServicePackage's Bundle rebuilds
     * its list of children.
     */
    public static final Parcelable.Creator<ServicePackageDetails> CREATOR = new Parcelable.Creator<ServicePackageDetails>() {
        @Override public ServicePackageDetails createFromParcel(Parcel source) {
            return new ServicePackageDetails(source);
        }
        @Override public ServicePackageDetails[] newArray(int size) {
            return new ServicePackageDetails[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, since any mismatch shifts
     * every later value.
     */
    public ServicePackageDetails(Parcel source) {
        limit = source.readInt();
        price = source.readFloat();
        servicePackageName = source.readString();
        serviceType = source.readInt();
        iconUrl = source.readString();
    }
}
