package com.melrarix.concorderp.utility_classes;

/**
 * Swaps the first and last parts of a dash-separated date, keeping whatever follows the date after
 * a space. "2019-03-02" gives "02-03-2019", "2019-03-02 10:15:00" gives "02-03-2019 10:15:00" and
 * "02-03-2019" gives "2019-03-02". Parts are not padded, so "2019-3-5" gives "5-3-2019". A value
 * that is not three dash-separated parts is returned unchanged.
 */
public class DateReverse {

    // yyyy-MM-dd (from the server) to dd-MM-yyyy (for display)
    public static String reverseDateyyyytodd(String date) {
        return reverse(date);
    }

    // dd-MM-yyyy (as displayed) to yyyy-MM-dd (for the server)
    public static String reverseDateddtoyyyy(String date) {
        return reverse(date);
    }

    private static String reverse(String date) {
        String[] dateAndRest = date.split(" ", 2);
        String[] parts = dateAndRest[0].split("-");
        if (parts.length != 3) {
            return date;
        }
        String reversed = parts[2] + "-" + parts[1] + "-" + parts[0];
        return dateAndRest.length > 1 ? reversed + " " + dateAndRest[1] : reversed;
    }
}
