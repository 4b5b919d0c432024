/*
 * Checks each step from a name to its place in a contact list. CharacterParser spells the name,
 * its first letter becomes the sort key, PinyinComparator orders the list, and the adapters map
 * section letters to positions and back.
 */
package com.dalvatix.lincom.adapter;

import static org.junit.Assert.assertEquals;

import com.dalvatix.lincom.domain.AddressBook;
import com.dalvatix.lincom.domain.Doctor;
import com.dalvatix.lincom.view.sortlistview.CharacterParser;
import com.dalvatix.lincom.view.sortlistview.PinyinComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Letters, order and sections of the contact lists, as the contact screens build them. */
@RunWith(RobolectricTestRunner.class)
public class ContactSortTest {

    /**
     * The shared singleton, the same one the contact screens use.
     */
    private final CharacterParser parser = CharacterParser.getInstance();

    @Test
    public void spellingNeverEmpty() {
        assertEquals("zhangsan", parser.getSpelling("张三"));
        // 吕 gives "lv" because the parser writes ü as "v".
        assertEquals("lvbu", parser.getSpelling("吕布"));
        assertEquals("Tom", parser.getSpelling("Tom"));
        assertEquals("#", parser.getSpelling(""));
        assertEquals("#", parser.getSpelling(null));
    }

    @Test
    public void addressBookSortedWithSections() {
        List<AddressBook> list = new ArrayList<AddressBook>();
        for (String name : new String[]{"张三", "123", "李四", "阿明", "刘备", ""}) {
            AddressBook patient = new AddressBook();
            patient.setName(name);
            // as PatientFragment.setData: the upper-cased first letter of the spelling, else "#"
            String letter = parser.getSpelling(name).substring(0, 1).toUpperCase();
            // "123" gives "1" and the empty name gives "#", and since neither is A-Z both are
            // keyed "#". The Chinese names give Z, L, A and L.
            patient.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
            list.add(patient);
        }
        // Collections.sort is stable, so the two L names and the two "#" names keep their input
        // order.
        Collections.sort(list, new PinyinComparator());

        List<String> names = new ArrayList<String>();
        for (AddressBook patient : list) {
            names.add(patient.getName());
        }
        // The keys in order are A, L, L, Z, #, #.
        assertEquals(Arrays.asList("阿明", "李四", "刘备", "张三", "123", ""), names);

        AddressBookAdapter adapter = new AddressBookAdapter(RuntimeEnvironment.getApplication(), list);
        // Each section maps to the first position with that letter: A is at 0, the first L at 1,
        // and the first # at 4.
        assertEquals(0, adapter.getPositionForSection('A'));
        assertEquals(1, adapter.getPositionForSection('L'));
        assertEquals(4, adapter.getPositionForSection('#'));
        // A letter no item has gives -1.
        assertEquals(-1, adapter.getPositionForSection('B'));
        // Position 2 holds the second L name, so its section is 'L'.
        assertEquals('L', adapter.getSectionForPosition(2));
    }

    @Test
    public void atFirstHashLast() {
        List<Doctor> doctors = new ArrayList<Doctor>();
        // Duplicate "#" keys and an "@" key test the fixed ends of the order.
        for (String letter : new String[]{"#", "B", "@", "A", "#"}) {
            Doctor doctor = new Doctor();
            doctor.setSortLetters(letter);
            doctors.add(doctor);
        }
        Collections.sort(doctors, new PinyinComparator());

        StringBuilder order = new StringBuilder();
        for (Doctor doctor : doctors) {
            order.append(doctor.getSortLetters());
        }
        assertEquals("@AB##", order.toString());
        DoctorFriendAdapter adapter = new DoctorFriendAdapter(RuntimeEnvironment.getApplication(), doctors);
        // The first "#" follows @, A and B, so it is at index 3.
        assertEquals(3, adapter.getPositionForSection('#'));
    }
}
