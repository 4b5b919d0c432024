/*
 * Fills the province wheel from the static province_list in the constructor, then the city wheel
 * with the first province's cities; a province change refills the city wheel and resets it to 0.
 * getCity_string reads both wheel values as indexes into province_list. province_list must be set
 * and non-empty before inflation, and each province needs at least one city.
 */
package com.dalvatix.lincom.view.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dalvatix.lincom.domain.job.City;
import com.dalvatix.lincom.domain.job.Province;

import java.util.List;

/**
 * Two linked wheels, province then city, over province_list, which the caller sets before the
 * picker is inflated.
 */
public class CityPicker extends LinearLayout {

    /**
     * Shared by all instances; replacing it after construction makes the wheel indexes point into
     * the new list.
     */
    public static List<Province> province_list;

    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provincePicker = createPicker(context);
        cityPicker = createPicker(context);
        String[] names = new String[province_list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = province_list.get(i).getName();
        }
        setValues(provincePicker, names);
        // The province wheel was just set to 0, so the first province's cities show.
        showCities(0);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal);
            }
        });
    }

    /**
     * @return "省;;市", e.g. "广东省;;深圳市"
     */
    public String getCity_string() {
        Province province = province_list.get(provincePicker.getValue());
        // e.g. province wheel at 3 and city wheel at 0 give province 3's name, ";;", and its first
        // city's name.
        return province.getName() + ";;" + province.getCities().get(cityPicker.getValue()).getName();
    }

    private NumberPicker createPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the wheel's text field from taking focus and opening the
        // keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // Width 0 with weight 1 splits the row equally between the two wheels.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void showCities(int province) {
        List<City> cities = province_list.get(province).getCities();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        setValues(cityPicker, names);
    }

    private void setValues(NumberPicker picker, String[] values) {
        // The old values must go before the range shrinks below their count.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty array would give a max of -1, so every list passed in needs at least one entry.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Resetting to 0 keeps the city index valid for the new province's shorter or longer list.
        picker.setValue(0);
    }
}
