/*
 * Describes a service package with a list of ServicePackageDetails children and passes it between
 * Android components as a Parcelable. getChildren sorts the list in place, largest limit first,
 * before returning it. writeToParcel goes through getChildren, so writing a package also reorders
 * its list. The children travel in a Bundle under the key children, and the Parcel constructor
 * reads every field in the order it was written.
 */
package com.quataren.common.data;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quataren.common.utils.GstoneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ServicePackage implements Parcelable {
    private int type;
    private String iconUrl;
    private String serviceName;
    private String description;
    /**
     * Starts as an empty list, so getChildren works before setChildren is called. setChildren
     * stores the caller's list object itself.
     */
    private ArrayList<ServicePackageDetails> children = new ArrayList();
    private float price;
    private long dueDate;
    private int status;
    private long startDate;
    private float discountPrice;
    /**
     * Stored as an int, 1 for checked and 0 otherwise. The default of 1 makes a new package report
     * isChecked() as true.
     */
    private int isChecked = 1;
    private String priceForShow;

    public String getPriceForShow() {
        return priceForShow;
    }

    public void setPriceForShow(String priceForShow) {
        this.priceForShow = priceForShow;
    }

    public ServicePackage() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public ArrayList<ServicePackageDetails> getChildren() {
        // Sorts the stored list itself on every call, so anyone holding the list sees the new
        // order; limits 1, 5, 3 become 5, 3, 1.
        Collections.sort(children, new mComparator());
        return children;
    }

    public void setChildren(ArrayList<ServicePackageDetails> children) {
        this.children = children;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public boolean isChecked() {
        // Only the exact value 1 counts as checked, so any other int read from a Parcel gives
        // false.
        return isChecked == 1;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked ? 1 : 0;
    }

    private Bundle getServicePackageDetailsBundle() {
        Bundle bundle = new Bundle();
        // Goes through getChildren rather than the field, so the list is sorted before it enters
        // the Bundle.
        bundle.putParcelableArrayList("children", getChildren());
        return bundle;
    }

    private ServicePackageDetails[] getDetails(ArrayList<ServicePackageDetails> alist) {
        // Copies the list into a new array of the same size, keeping the list order.
        ServicePackageDetails[] details = new ServicePackageDetails[alist.size()];
        for (int i = 0; i < details.length; i++) {
            details[i] = alist.get(i);
        }
        return details;
    }

    private ArrayList<ServicePackageDetails> getDetailsFromArray(ServicePackageDetails[] arr) {
        // Copies the array elements into a new list in the same order.
        ArrayList<ServicePackageDetails> alist = new ArrayList();
        for (int i = 0; i < arr.length; i++) {
            alist.add(arr[i]);
        }
        return alist;
    }

    @Override public int describeContents() {
        return 0;
    }
    /**
     * The order here must match the Parcel constructor field for field, with the Bundle of
     * children between description and iconUrl.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(serviceName);
        dest.writeFloat(price);
        dest.writeLong(dueDate);
        dest.writeString(description);
        dest.writeBundle(getServicePackageDetailsBundle());
        dest.writeString(iconUrl);
        dest.writeInt(status);
        dest.writeLong(startDate);
        dest.writeFloat(discountPrice);
        dest.writeInt(isChecked);
        dest.writeString(priceForShow);
    }

    public static final Parcelable.Creator<ServicePackage> CREATOR = new Parcelable.Creator<ServicePackage>() {
        @Override public ServicePackage createFromParcel(Parcel source) {
            return new ServicePackage(source);
        }
        @Override public ServicePackage[] newArray(int size) {
            return new ServicePackage[size];
        }
    };

    public ServicePackage(Parcel source) {
        type = source.readInt();
        serviceName = source.readString();
        price = source.readFloat();
        dueDate = source.readLong();
        description = source.readString();
        // The ServicePackageDetails class loader lets the Bundle rebuild the parcelable children,
        // which come back under the same key, children.
        Bundle bundle = source.readBundle(ServicePackageDetails.class.getClassLoader());
        children = bundle.getParcelableArrayList("children");
        iconUrl = source.readString();
        status = source.readInt();
        startDate = source.readLong();
        discountPrice = source.readFloat();
        isChecked = source.readInt();
        priceForShow = source.readString();
    }

    class mComparator implements Comparator<ServicePackageDetails> {
        @Override public int compare(ServicePackageDetails details0, ServicePackageDetails details1) {
            // Sorts by limit, largest first: a smaller first limit returns 1 and sorts later, and
            // a larger one returns -1. Equal limits return 0, and Collections.sort keeps their
            // current order.
            return (details0.getLimit() < details1.getLimit()) ? 1 : (details0.getLimit() > details1.getLimit() ? -1 : 0);
        }
    }
}
