/*
 * Builds a one-day screen of Jewish calendar data for a date given as a "day-month-year" string,
 * or for today when no date is passed. The string is parsed into a GregorianCalendar. A
 * PopulateZmanimListTask fills zmanimItemList, and showResults refreshes the adapter that shows
 * that list. onCreate itself writes the Gregorian and Hebrew dates, holidays, Daf Yomi, Torah
 * reading and Omer day from a JewishCalendar set to that date. The string is saved under
 * "DATE_TAG" so a recreated activity shows the same day.
 */
package ru.brilefen.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.Daf;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import ru.brilefen.app.adapters.ZmanimListAdapter;
import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.ZmanimItem;
import ru.brilefen.app.tasks.PopulateZmanimListTask;

public class ZmanimActivity extends BaseActivity {

	private List<ZmanimItem> zmanimItemList = new ArrayList<>();

	private ZmanimListAdapter zmanimListAdapter;

	/**
	 * Holds the day-month-year string with a zero-based month, e.g. "5-2-2024" for 5 March 2024.
	 * onCreate replaces this default before parsing it.
	 */
	private String date_month_year = "00-00-0000";

	@Override
	@SuppressWarnings("ConstantConditions")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// узнаём, какие языки выбрал пользователь при предыдущем запуске
		initLocale();

		setContentView(R.layout.activity_zmanim);

		// Иконка возврата
		Toolbar toolbar = findViewById(R.id.action_bar);
		// hitting the back arrow button on the action bar...
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setSupportActionBar(toolbar);

		drawerLayout = findViewById(R.id.leftDrawerLayout);

		rightDrawerLayout = findViewById(R.id.right_drawer_layout);

		init();
		setLocationName();

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				// For 5 March 2024 the string becomes "5-2-2024", because Calendar.MONTH counts
				// January as 0 and the parse below passes that value straight back to set.
				Calendar calendar = Calendar.getInstance();
				final int Y = calendar.get(Calendar.YEAR);
				final int M = calendar.get(Calendar.MONTH);
				final int D = calendar.get(Calendar.DAY_OF_MONTH);
				date_month_year = String.format("%s-%s-%s", D, M, Y);
			} else {
				date_month_year = extras.getString("DATE_TAG");
			}
		} else {
			// onSaveInstanceState stores a String, and a String is Serializable, so the cast
			// returns the saved text.
			date_month_year = (String) savedInstanceState.getSerializable("DATE_TAG");
		}

		// day-month-year, month is zero-based as in Calendar
		String[] dateParts = date_month_year.split("-");
		final int day = Integer.parseInt(dateParts[0]);
		final int month = Integer.parseInt(dateParts[1]);
		final int year = Integer.parseInt(dateParts[2]);
		// gc starts at the current moment and set changes only the date, so gc keeps the current
		// time of day, which the sunset step below relies on.
		final GregorianCalendar gc = new GregorianCalendar();
		gc.set(year, month, day);

		// The task fills zmanimItemList, the same list the adapter shows. showResults refreshes
		// the view. It gets a copy, because makeZmanimList moves its calendar's hour and gc must
		// keep the time of day for the omer step.
		PopulateZmanimListTask populateZmanimListTask = new PopulateZmanimListTask(zmanimItemList, (GregorianCalendar) gc.clone(), this);
		populateZmanimListTask.execute();

		// Uses the default locale, e.g. "05 March, 2024".
		final String currentDateString = new SimpleDateFormat("dd MMMM, y").format(gc.getTime());

		final HebrewDateFormatter hebrewDateFormatter = new HebrewDateFormatter();

		final JewishCalendar jc = new JewishCalendar();
		jc.setDate(gc);
		final int jewishDay = jc.getJewishDayOfMonth();
		final String formattedMonth = hebrewDateFormatter.formatMonth(jc);

		// The library's month name serves as a resource name, so the text shown is its
		// translation.
		final String translatedMonth = Helpers.getStringResourceByName(formattedMonth, this);
		String jewishYear = "" + jc.getJewishYear();
		final String hebrewDateString = jewishDay + " " + translatedMonth + ", " + jewishYear;

		TextView infoTextView = findViewById(R.id.informationView);
		infoTextView.setText(currentDateString + "\n" + hebrewDateString + "\n");

		TextView holidaysTextView = findViewById(R.id.holidaysView);

		if (jc.isChanukah()) {
			holidaysTextView.append(getResources().getString(R.string.Chanukkah) + ": " +
					jc.getDayOfChanukah() + "\n");
		}

		// The previous civil day is also checked so that a one-day Rosh Chodesh can be told apart
		// from a two-day one. A 1st preceded by a 29th gets no suffix.
		if (jc.isRoshChodesh()) {
			GregorianCalendar previousDay = new GregorianCalendar();
			previousDay.set(year, month, day);
			previousDay.add(Calendar.DATE, -1);
			JewishCalendar previousJewishDay = new JewishCalendar();
			previousJewishDay.setDate(previousDay);
			int previousDayOfMonth = previousJewishDay.getJewishDayOfMonth();
			int dayOfMonth = jc.getJewishDayOfMonth();

			// two-day Rosh Chodesh: 30th of the month is day I, the next one is day II
			String suffix = "";
			if (dayOfMonth == 30 || previousDayOfMonth == 30) {

				suffix = dayOfMonth == 30 ? "I" : "II";
			}
			holidaysTextView.append(getString(R.string.RoshChodesh) + " " + suffix);
		}

		if (jc.isErevRoshChodesh()) {
			holidaysTextView.append(getString(R.string.ErevRoshChodesh));
		}

		if (jc.isErevYomTov()) {
			holidaysTextView.append(Helpers.getStringResourceByName(hebrewDateFormatter.formatYomTov(jc), this));

		}
		// The first days of Pesach, Shavuot, Rosh Hashana and Sukkot get " I", and the day after
		// each gets " II". 21 and 22 Nissan get " VII" and " VIII". Any other yom tov or fast
		// keeps its bare name.
		if (Helpers.isYomTov(jc) || jc.isTaanis()) {
			String holiday = Helpers.getStringResourceByName(hebrewDateFormatter.formatYomTov(jc), this);
			if ((jc.getJewishMonth() == JewishCalendar.NISSAN && jc.getJewishDayOfMonth() == 15) || (jc.getJewishMonth() == JewishCalendar.SIVAN && jc.getJewishDayOfMonth
					() == 6) ||
					(jc.getJewishMonth() == JewishCalendar.TISHREI && jc.getJewishDayOfMonth() == 1) || (jc.getJewishMonth() == JewishCalendar.TISHREI && jc
					.getJewishDayOfMonth() == 15)) {

				holiday += " I";

			} else if ((jc.getJewishMonth() == JewishCalendar.NISSAN && jc.getJewishDayOfMonth() == 16) || (jc.getJewishMonth() == JewishCalendar.SIVAN && jc
					.getJewishDayOfMonth() == 7) ||
					(jc.getJewishMonth() == JewishCalendar.TISHREI && jc.getJewishDayOfMonth() == 2) || (jc.getJewishMonth() == JewishCalendar.TISHREI && jc
					.getJewishDayOfMonth() == 16)) {

				holiday += " II";

			} else if (jc.getJewishMonth() == JewishCalendar.NISSAN && jc.getJewishDayOfMonth() == 21) {
				holiday += " VII";
			} else if (jc.getJewishMonth() == JewishCalendar.NISSAN && jc.getJewishDayOfMonth() == 22) {
				holiday += " VIII";
			}
			holidaysTextView.append(holiday);
		}
		// getDayOfOmer returns -1 outside the Omer, so this matches only its 33rd day.
		if (jc.getDayOfOmer() == 33) {
			holidaysTextView.append(getResources().getString(R.string.LagBaOmer));
		}

		if (Helpers.isTwentySixIyar(jc)) {
			holidaysTextView.append(getString(R.string.TwentySixIyar));
		}

		TextView toraTextView = findViewById(R.id.toraView);

		try {
			Daf daf = jc.getDafYomiBavli();
			toraTextView.append(getResources().getString(R.string.DafYomi) + ": " + daf.getMasechtaTransliterated() + " "
					+
					daf.getDaf() + " " + daf.getMasechta());
		} catch (Exception e) {
			// no Daf Yomi for this date
		}
		// Calendar.SATURDAY is 7, so the offset runs from 6 on Sunday down to 0 on Saturday. For a
		// Wednesday (4) the parsha is taken from three days later, and on a Saturday from the date
		// itself.
		int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);
		GregorianCalendar nextShabbat = new GregorianCalendar();
		nextShabbat.set(year, month, day);
		nextShabbat.add(Calendar.DAY_OF_WEEK, (Calendar.SATURDAY - dayOfWeek));
		JewishCalendar nextShabbatJewish = new JewishCalendar(nextShabbat);
		String parsha = Helpers.getStringResourceByName(hebrewDateFormatter.formatParsha(nextShabbatJewish), this);

		// On a yom tov, its eve or a fast, the holiday name replaces the weekly parsha as the
		// Torah reading.
		String torahReading = (Helpers.isYomTov(jc) || jc.isErevYomTov() || jc.isTaanis()) ? Helpers.getStringResourceByName
				(hebrewDateFormatter.formatYomTov(jc), this)
				: parsha;

		toraTextView.append("\n" + getResources().getString(R.string.Torah) + ": " + torahReading);

		ListView zmanimListView = findViewById(R.id.zmanim_list);
		// The adapter wraps the same list object the task fills, so notifyDataSetChanged in
		// showResults is enough to show the new rows.
		zmanimListView.setAdapter(zmanimListAdapter = new ZmanimListAdapter(this, R.layout.zmanim_item, zmanimItemList));

		LinearLayout omerWrapper = findViewById(R.id.omer_wrapper);

		int jcOmer = jc.getDayOfOmer();

		// after today's sunset the omer count of the next day is shown
		Calendar now = Calendar.getInstance();
		// Sunset is computed for the real current moment, not for the shown date, and it is
		// compared with the real clock.
		ComplexZmanimCalendar czc = new ComplexZmanimCalendar();
		czc.setCalendar(now);
		Date sunset = czc.getSunset();
		long sunsetMillis = sunset.getTime();
		long nowMillis = now.getTimeInMillis();
		if (sunsetMillis < nowMillis) {

			// gc carries today's time of day, so after sunset ten more hours move it into the next
			// civil day, e.g. 19:00 becomes 05:00. Because jc is reset here, every holiday check
			// below uses the shifted date.
			gc.add(Calendar.HOUR, 10);
			jc.setDate(gc);
			jcOmer = jc.getDayOfOmer();

		}

		// A result of -1 means there is no Omer day, and the wrapper keeps the visibility set in
		// the layout.
		if (jcOmer != -1) {
			omerWrapper.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.omer_day)).setText(String.format(getString(R.string.SfiratAOmerDay), jcOmer));
		}

		if (jc.getJewishMonth() == JewishCalendar.NISSAN && jc.getJewishDayOfMonth() == 10) {
			holidaysTextView.append(getString(R.string.AliyaDay));
		}

		if (jc.getJewishMonth() == JewishCalendar.NISSAN && jc.getJewishDayOfMonth() == 27) {
			holidaysTextView.append(getString(R.string.DayOfHalacost));
		}

		if (jc.getJewishMonth() == JewishCalendar.IYAR && jc.getJewishDayOfMonth() == 4) {
			holidaysTextView.append(getString(R.string.DayOfRemembranceIsraelFallenWarsVictimsOfTerror));
		}

		if (jc.getJewishMonth() == JewishCalendar.IYAR && jc.getJewishDayOfMonth() == 5) {
			holidaysTextView.append(getString(R.string.IsraelIndependenceDay));
		}

		if (jc.getJewishMonth() == JewishCalendar.IYAR && jc.getJewishDayOfMonth() == 28) {
			holidaysTextView.append(getString(R.string.JerusalemDay));
		}

		// In a leap year the check uses Adar II instead of Adar.
		int adarMonth = (jc.isJewishLeapYear()) ? JewishCalendar.ADAR_II : JewishCalendar.ADAR;

		if (jc.getJewishMonth() == adarMonth) {

			// dayOfWeek was read before gc was shifted, so it belongs to the shown date even when
			// jc has moved to the next day.
			boolean isFriday = (dayOfWeek == Calendar.FRIDAY);

			if (jc.getJewishDayOfMonth() == 1 && isFriday) {

				// Unlike the appends above, this line puts a line break before the name.
				holidaysTextView.setText(holidaysTextView.getText() + "\n" + getString(R.string.ShabbatShkalim));
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DATE_TAG", date_month_year);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home item is the up button of the toolbar installed by setSupportActionBar. It
		// closes the screen, as the navigation listener does.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void showResults() {
		// Works only once onCreate has created the adapter; before that zmanimListAdapter is null.
		zmanimListAdapter.notifyDataSetChanged();
	}

	@Override
	public void setLocationName() {
		TextView ltext = findViewById(R.id.location_text);
		// Layouts without location_text are skipped. When the "location" setting is unset, the
		// fixed default name is shown.
		if (ltext != null) {
			ltext.setText(settings.getString("location", "Tallinn, Estonia"));
		}

	}
}
