/*
 * Rebuilds a zag from a parcel written as a header followed by numbered fields, reading until the
 * end position taken from that header. Field 1 is read as a string list and field 2 as a string.
 * Fields absent from the parcel stay null, and other ids go to skipUnknownField instead of being
 * stored.
 */
package signin.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import parcel.FieldReader;

import java.util.ArrayList;

public final class AuthRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPosition = FieldReader.validateObjectHeader(parcel);
        ArrayList arrayList = null;
        String str = null;
        int header;
        // Fields may arrive in any order, since each pass dispatches on the id in its own header.
        while (parcel.dataPosition() < endPosition) {
            header = FieldReader.readHeader(parcel);
            switch (FieldReader.getFieldId(header)) {
                case 1:
                    arrayList = FieldReader.createStringList(parcel, header);
                    break;
                case 2:
                    str = FieldReader.createString(parcel, header);
                    break;
                default:
                    FieldReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        FieldReader.ensureAtEnd(parcel, endPosition);
        return new zag(arrayList, str);
    }
    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }
}
