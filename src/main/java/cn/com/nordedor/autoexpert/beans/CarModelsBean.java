/*
 * Mutable model record with a setter for every field, so a caller can fill it column by column
 * from a query. Identity, name, year, price and the main technical data have getters. brand_id,
 * series_id, fuel, level and the equipment columns are write-only, with no way to read them back
 * from this class.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 车型（本地数据库 models 表的一行）
 */
public class CarModelsBean {

    private String id;
    /**
     * brand_id and series_id have setters but no getters.
     */
    private String brand_id;
    private String series_id;
    private String name;
    /**
     * year is a string while price and volume are doubles and seats is an int; callers copying
     * database values must match these types.
     */
    private String year;
    private double price;
    /**
     * An int code; this class gives no mapping for its values.
     */
    private int country;
    /**
     * fuel and level are write-only as well.
     */
    private String fuel;
    private String level;
    private String transmission;
    /**
     * speed is a string kept next to transmission; nothing here parses it.
     */
    private String speed;
    private int seats;
    /**
     * A double, so a value such as 1.6 may not be exact, and formatting is left to the caller.
     */
    private double volume;
    private String engine;
    private String drive_way;
    /**
     * The equipment fields from chirld_seat to auto_air are ints with setters only; the class
     * stores whatever number it is given and checks no range.
     */
    private int chirld_seat;
    private int pressure_test;
    private int keyless_start;
    private int gps;
    private int esp;
    private int upslope_auxiliary;
    private int vista_sunroof;
    private int daytime_driving_lights;
    private int cruise_control;
    private int parking_assist;
    private int leather_seat;
    private int auto_air;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getDrive_way() {
        return drive_way;
    }

    public void setDrive_way(String drive_way) {
        this.drive_way = drive_way;
    }

    public void setChirld_seat(int chirld_seat) {
        this.chirld_seat = chirld_seat;
    }

    public void setPressure_test(int pressure_test) {
        this.pressure_test = pressure_test;
    }

    public void setKeyless_start(int keyless_start) {
        this.keyless_start = keyless_start;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public void setEsp(int esp) {
        this.esp = esp;
    }

    public void setUpslope_auxiliary(int upslope_auxiliary) {
        this.upslope_auxiliary = upslope_auxiliary;
    }

    public void setVista_sunroof(int vista_sunroof) {
        this.vista_sunroof = vista_sunroof;
    }

    public void setDaytime_driving_lights(int daytime_driving_lights) {
        this.daytime_driving_lights = daytime_driving_lights;
    }

    public void setCruise_control(int cruise_control) {
        this.cruise_control = cruise_control;
    }

    public void setParking_assist(int parking_assist) {
        this.parking_assist = parking_assist;
    }

    public void setLeather_seat(int leather_seat) {
        this.leather_seat = leather_seat;
    }

    public void setAuto_air(int auto_air) {
        this.auto_air = auto_air;
    }
}
