/*
 * Derives daily activity goals and activity figures from sex, weight in kg and height in cm. The
 * goal chain goes from BMI to base calories by BMI band and sex, then to base distance in km by
 * dividing by 65.4, then to a step count using a height-based step length, rounded up to the next
 * thousand. Distance and calories are then recomputed from that step count. Almost every
 * intermediate value is truncated, not rounded, to a fixed number of decimals by
 * getPositionDouble.
 */
package com.evmero.protocol.util;

import com.evmero.protocol.model.enums.ESex;

public class SportCalculator {
    /**
     * E.g. 7200 gives remainder 200 and base 8, so 8000; 7000 and 0 have remainder 0 and are
     * returned unchanged.
     */
    private static int roundUpToThousand(int sportCount) {
        int modThousand = sportCount % 1000;
        int base = sportCount / 1000 + 1;
        //round up to the 1000
        return (modThousand == 0) ? sportCount : (base + 0) * 1000;
    }

    public static double getAimDistance(ESex sex, double weight, double height) {
        int sportCount = getAimSportCount(sex, weight, height);
        return getDistance3(sportCount, height);
    }

    public static double getAimKcal(ESex sex, double weight, double height,boolean isLess1km) {
        int sportCount = getAimSportCount(sex, weight, height);
        double kcal = getKcal1(sportCount, height,isLess1km);
        return kcal;
    }


    /**
     * Worked example, man, 70 kg, 175 cm: BMI 22.8, base kcal 539.0, base distance 8.241 km, step
     * length 0.791 m, giving 10418 steps, rounded up to 11000.
     */
    public static int getAimSportCount(ESex sex, double weight, double height) {
        double baseDistance = getBaseDistance(sex, weight, height);
        double stepLength = getStepLength(height) ;
        double sportCount = baseDistance / stepLength * 1000;
        return roundUpToThousand((int) sportCount);
    }


    /**
     * 获取体质指数
     */
    public static double getBMI(double height, double weight) {
        // Converts centimetres to metres before squaring.
        height = height / 100;
        double BMINumber = weight / (height * height);
        return getPositionDouble(BMINumber, 1);
    }


    /**
     * 获取基础里程
     */
    public static double getBaseDistance(ESex sex, double weight, double height) {
        double baseKcal = getBaseKcal(sex, weight, height);
        double baseDistance = baseKcal / 65.4;
        return getPositionDouble(baseDistance, 3);
    }


    /**
     * 获取基础热量
     */
    public static double getBaseKcal(ESex sex, double weight, double height) {
        // Starts at 1, so a sex other than MAN or WOMEN yields 1.0. The bands are below 19, 19 to
        // 25 inclusive, and above 25, tested on a BMI already truncated to one decimal, so a raw
        // 25.05 reads as 25.0 and counts as normal.
        double baseKcal = 1;
        double BMINumber = SportCalculator.getBMI(height, weight);
        if (BMINumber < 19) { //过轻
            if (sex.equals(ESex.MAN)) {
                baseKcal = weight * 77 * 0.08;
            } else if (sex.equals(ESex.WOMEN)) {
                baseKcal = weight * 77 * 0.09;
            }
        }
        if (19 <= BMINumber && BMINumber <= 25) {//正常
            if (sex.equals(ESex.MAN)) {
                baseKcal = weight * 77 * 0.1;
            } else if (sex.equals(ESex.WOMEN)) {
                baseKcal = weight * 77 * 0.15;
            }

        }
        if (BMINumber > 25) {//肥胖
            if (sex.equals(ESex.MAN)) {
                baseKcal = weight * 77 * 0.16;
            } else if (sex.equals(ESex.WOMEN)) {
                baseKcal = weight * 77 * 0.17;
            }
        }
        return getPositionDouble(baseKcal, 1);
    }

    public static double getDistance(int sportCount, double height,int pointCount) {
        double stepLength = SportCalculator.getStepLength(height);
        // Steps times step length in metres, then divided by 1000 for kilometres; the value is
        // boxed as a Number and cast back to Double for truncation.
        Number sportCountm = sportCount * stepLength;
        sportCountm = (double) sportCountm / 1000.0;
        return getPositionDouble((Double) sportCountm, pointCount);
    }

    public static double getDistance1(int sportCount, double height) {
        return getDistance(sportCount, height,1);
    }
    public static double getDistance2(int sportCount, double height) {
        return getDistance(sportCount, height,2);
    }
    public static double getDistance3(int sportCount, double height) {
        return getDistance(sportCount, height,3);
    }

    public static double getKcal(int sportCount, double height,int pointCount,boolean isLess1km) {
        // isLess1km picks the precision of the intermediate distance, 3 decimals or else 1, before
        // multiplying by 65.4, the same factor getBaseDistance divides by.
        int pointDistance = 0;
        if(isLess1km){
            pointDistance = 3;
        }else{
            pointDistance = 1;
        }
        double getDistance = getDistance(sportCount, height,pointDistance);
        double kcal = 65.4 * getDistance;
        return getPositionDouble(kcal, pointCount);
    }

    public static int getKcal0(int sportCount, double height,boolean isLess1km) {
        return (int)getKcal(sportCount, height,0,isLess1km);
    }
    public static double getKcal1(int sportCount, double height,boolean isLess1km) {
        return getKcal(sportCount, height,1,isLess1km);
    }


    /**
     * 获取截取以后的数
     */
    public static double getPositionDouble(double number, int pointCount) {
        // Truncates toward zero through the int cast: 3.789 with 2 decimals gives 378, then 3.78;
        // -1.25 with 1 gives -12, then -1.2. Products beyond the int range saturate at the int
        // limits.
        int total = (int) (number * (Math.pow(10, pointCount)));
        return (Double) ((double) total * 1.0 / Math.pow(10, pointCount));
    }

    /**
     * 根据身高计算并获得计步步长，单位米
     */
    public static double getStepLength(double height) {
        // Three height bands in cm, each giving metres as height × factor ÷ divisor ÷ 100: below
        // 155 uses 20/42, below 174 uses 13/28, otherwise 19/42. E.g. 160 cm gives 2080 ÷ 28 ÷ 100
        // = 0.742857, truncated to 0.742.
        double stepLength = height;
        double step = 42.0;
        if (height < 155) {
            step = 42.0;
            stepLength = stepLength * 20;
        } else if (height < 174) {
            step = 28.0;
            stepLength = stepLength * 13;
        } else {
            step = 42.0;
            stepLength = stepLength * 19;
        }
        return getPositionDouble(stepLength / step / 100, 3);
    }


}
