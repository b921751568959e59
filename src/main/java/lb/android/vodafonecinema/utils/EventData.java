package lb.android.vodafonecinema.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventData {
    public int id;
    public String eventName;
    public int dateStart;
    public int locationId;
    public int showId;
    public String showName;
    public String startTime;
    public String location;

    /**
     * Every key is required. A missing key makes getInt or getString throw JSONException, and no
     * partial object is returned.
     */
    static public EventData createFromJson(JSONObject jsdata) throws JSONException {
        EventData tmp = new EventData();
        tmp.id = jsdata.getInt("event_id");
        tmp.dateStart = jsdata.getInt("date_start");
        tmp.showId = jsdata.getInt("show_id");
        tmp.locationId = jsdata.getInt("idcinema");
        tmp.eventName = jsdata.getString("event_name");
        tmp.showName = jsdata.getString("show_name");
        tmp.startTime = jsdata.getString("start_time");
        tmp.location = jsdata.getString("location");
        return tmp;
    }

    public String getEventName() {
        // An empty event_name falls back to show_name.
        return eventName.equals("") ? showName : eventName;
    }
}
