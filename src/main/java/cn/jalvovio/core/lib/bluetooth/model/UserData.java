package cn.jalvovio.core.lib.bluetooth.model;

/**
 * The user's body data that drivers send to devices (scales, bands). sex is 0 or 1 as the
 * caller gives it, height in cm, weight in kg, birthday as "yyyy-MM-dd".
 */
public class UserData {

    private int sex;
    private int height;
    private String birthday;
    private int age;
    private int weight;

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
