/*
 * Mutable holder for a user's height, weight, age and sex, with plain getters and setters; the
 * four-argument constructor fills every field through those setters.
 */
package com.melrenia.zhbraceletsdk.bean;

public class UserProfile {
    private int age;
    /**
     * Boxed, so a profile made with the no-argument constructor returns null from getSex until
     * setSex is called, while the int fields start at zero.
     */
    private Boolean sex;
    private int userHeight;
    private int userWeight;

    public UserProfile() {
    }

    public UserProfile(int userHeight2, int userWeight2, int age2, boolean sex2) {
        setUserHeight(userHeight2);
        setUserWeight(userWeight2);
        setAge(age2);
        setSex(sex2);
    }

    public int getAge() {
        return this.age;
    }

    public Boolean getSex() {
        return this.sex;
    }

    public int getUserHeight() {
        return this.userHeight;
    }

    public int getUserWeight() {
        return this.userWeight;
    }

    public void setAge(int age2) {
        this.age = age2;
    }

    public void setSex(Boolean sex2) {
        this.sex = sex2;
    }

    public void setUserHeight(int userHeight2) {
        this.userHeight = userHeight2;
    }

    public void setUserWeight(int userWeight2) {
        this.userWeight = userWeight2;
    }
}
