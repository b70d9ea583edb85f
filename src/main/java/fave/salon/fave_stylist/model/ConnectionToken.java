package fave.salon.fave_stylist.model;

public class ConnectionToken {
    // Gson fills this field by matching its name against the JSON keys.
    private String a;

    /**
     * Null when the parsed JSON has no key matching the field.
     */
    public String getToken() {
        return a;
    }
}
