package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contents of StubServer's data file (stubs/webservice/data.json), read with Gson (JSON keys
 * are the snake_case forms of these field names) and checked once on load: required fields,
 * unique ids, known merchants and categories, and date formats.
 */
final class StubData {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Admin {
        String username;
        String password;
        String name;
    }

    static final class Merchant {
        String name;
        String website;
    }

    static final class Location {
        Double lat;
        Double lng;
        String city;
    }

    /** A coupon; dates are yyyy-MM-dd. */
    static final class Coupon {
        String couponId;
        String merchant;
        String category;
        String title;
        String description;
        String couponCode;
        String percentage;
        String restrictions;
        String vendor;
        String image;
        String url;
        String startDate;
        String expiry;
        List<Location> locations;
        transient LocalDate expiryDay;
    }

    /** A hot deal; dates are yyyy-MM-dd HH:mm:ss, an empty end_date never expires. */
    static final class Deal {
        String dealsId;
        String merchantName;
        String title;
        String dealsDescription;
        String link;
        String productImage;
        String dealsType;
        String createDate;
        String endDate;
        transient LocalDateTime created;
        transient LocalDateTime end;
    }

    /** One vendor's discounted gift card for a merchant. */
    static final class Offer {
        String merchant;
        String vendorname;
        String cardType;
        String url;
        String discount;
        String category;
        boolean featured;
        List<Location> locations;
    }

    /** A deal posted by a user, waiting for an admin; approval and its reason change at run time. */
    static final class UserDeal {
        String id;
        String merchantName;
        String title;
        String dealsDescription;
        String productName;
        String link;
        String productImage;
        String dealsType;
        String createDate;
        String endTime;
        String postedBy;
        String approval;
        String approvedBy;
        String approvalReason;
        transient LocalDateTime end;
    }

    Admin admin;
    List<String> categories;
    List<Merchant> merchants;
    List<Coupon> coupons;
    List<Deal> deals;
    List<Offer> giftcardOffers;
    List<UserDeal> userDeals;

    static StubData load(Path file) throws IOException {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        StubData data;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, StubData.class);
        } catch (JsonParseException e) {
            throw new IOException(file + ": not valid JSON: " + e.getMessage(), e);
        }
        if (data == null) {
            throw new IOException(file + ": empty");
        }
        List<String> problems = new ArrayList<>();
        data.check(problems);
        if (!problems.isEmpty()) {
            throw new IOException(file + ": " + String.join("; ", problems));
        }
        return data;
    }

    Merchant merchant(String name) {
        for (Merchant m : merchants) {
            if (m.name.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return null;
    }

    UserDeal userDeal(String id) {
        for (UserDeal d : userDeals) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    private void check(List<String> problems) {
        if (admin == null || blank(admin.username) || blank(admin.password)) {
            problems.add("admin needs username and password");
        }
        categories = orEmpty(categories);
        merchants = orEmpty(merchants);
        coupons = orEmpty(coupons);
        deals = orEmpty(deals);
        giftcardOffers = orEmpty(giftcardOffers);
        userDeals = orEmpty(userDeals);
        Set<String> names = new HashSet<>();
        for (Merchant m : merchants) {
            if (blank(m.name) || !names.add(m.name.toLowerCase())) {
                problems.add("merchant name missing or repeated: " + m.name);
            }
        }
        Set<String> ids = new HashSet<>();
        for (Coupon c : coupons) {
            String at = "coupon " + c.couponId;
            if (blank(c.couponId) || !c.couponId.matches("\\d+") || !ids.add(c.couponId)) {
                problems.add(at + ": coupon_id must be a unique integer string");
            }
            knownMerchant(c.merchant, at, problems);
            knownCategory(c.category, at, problems);
            required(at, problems, c.title, c.startDate, c.expiry);
            c.expiryDay = day(c.expiry, at, problems);
            day(c.startDate, at, problems);
            c.locations = locations(c.locations, at, problems);
        }
        ids.clear();
        for (Deal d : deals) {
            String at = "deal " + d.dealsId;
            if (blank(d.dealsId) || !ids.add(d.dealsId)) {
                problems.add(at + ": deals_id must be unique");
            }
            knownMerchant(d.merchantName, at, problems);
            required(at, problems, d.title, d.productImage, d.dealsType, d.createDate);
            d.created = dayTime(d.createDate, at, problems);
            d.end = blank(d.endDate) ? null : dayTime(d.endDate, at, problems);
        }
        for (Offer o : giftcardOffers) {
            String at = "offer " + o.merchant + "/" + o.vendorname;
            knownMerchant(o.merchant, at, problems);
            knownCategory(o.category, at, problems);
            required(at, problems, o.vendorname, o.cardType, o.url, o.discount);
            try {
                Double.parseDouble(o.discount);
            } catch (RuntimeException e) {
                problems.add(at + ": discount must be a number");
            }
            o.locations = locations(o.locations, at, problems);
        }
        ids.clear();
        for (UserDeal u : userDeals) {
            String at = "user deal " + u.id;
            if (blank(u.id) || !ids.add(u.id)) {
                problems.add(at + ": id must be unique");
            }
            knownMerchant(u.merchantName, at, problems);
            required(at, problems, u.title, u.createDate);
            u.dealsType = blank(u.dealsType) ? "0" : u.dealsType;
            u.approval = blank(u.approval) ? "0" : u.approval;
            if (!u.dealsType.matches("[0-3]") || !u.approval.matches("[0-3]")) {
                problems.add(at + ": deals_type and approval must be \"0\"..\"3\"");
            }
            dayTime(u.createDate, at, problems);
            u.end = blank(u.endTime) ? null : dayTime(u.endTime, at, problems);
        }
    }

    private void knownMerchant(String name, String at, List<String> problems) {
        if (name == null || merchant(name) == null || !merchant(name).name.equals(name)) {
            problems.add(at + ": unknown merchant " + name);
        }
    }

    private void knownCategory(String category, String at, List<String> problems) {
        if (category == null || !categories.contains(category)) {
            problems.add(at + ": unknown category " + category);
        }
    }

    private static void required(String at, List<String> problems, String... values) {
        for (String v : values) {
            if (blank(v)) {
                problems.add(at + ": a required field is missing");
                return;
            }
        }
    }

    private static List<Location> locations(List<Location> list, String at, List<String> problems) {
        for (Location l : orEmpty(list)) {
            if (l.lat == null || l.lng == null || Math.abs(l.lat) > 90 || Math.abs(l.lng) > 180) {
                problems.add(at + ": location needs lat in [-90,90] and lng in [-180,180]");
            }
        }
        return orEmpty(list);
    }

    private static LocalDate day(String s, String at, List<String> problems) {
        try {
            return LocalDate.parse(s, DAY);
        } catch (DateTimeParseException | NullPointerException e) {
            problems.add(at + ": date not yyyy-MM-dd: " + s);
            return LocalDate.MAX;
        }
    }

    private static LocalDateTime dayTime(String s, String at, List<String> problems) {
        try {
            return LocalDateTime.parse(s, DAY_TIME);
        } catch (DateTimeParseException | NullPointerException e) {
            problems.add(at + ": date not yyyy-MM-dd HH:mm:ss: " + s);
            return LocalDateTime.MAX;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }
}
