package usage.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "listOfRouters")
public class Router {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String SSID;
    @DatabaseField
    private String BSSID;
}
