/*
 * An immutable question record that travels through an Intent or Bundle as a Parcelable.
 * writeToParcel and CREATOR must stay in step: whatever one writes, the other reads in the same
 * order.
 */
package com.sollemex.puzzlegame.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question: the answer (alternatives separated by commas), its syllable count and its picture.
 */
public class PlayGame implements Parcelable {
    private final String answer;
    private final String number;
    private final String image;

    public PlayGame(String answer, String number, String image) {
        this.answer = answer;
        this.number = number;
        this.image = image;
    }

    public String getAnswer() {
        return answer;
    }

    public String getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings are written in constructor order, and createFromParcel reads them back by
        // position into the same constructor.
        dest.writeString(answer);
        dest.writeString(number);
        dest.writeString(image);
    }

    public static final Creator<PlayGame> CREATOR = new Creator<PlayGame>() {
        @Override
        public PlayGame createFromParcel(Parcel in) {
            return new PlayGame(in.readString(), in.readString(), in.readString());
        }

        @Override
        public PlayGame[] newArray(int size) {
            return new PlayGame[size];
        }
    };
}
