/*
 * Compares two sources of resource ids: the R.java that aapt writes, parsed as text, and the R
 * classes compiled into the tests, read by reflection. Both become maps from type.name to the
 * value as text, so ints and arrays compare as strings. Each committed field must match aapt
 * unless it is listed in NOT_WRITTEN, and then it must be absent from aapt. Every aapt entry must
 * also exist, with the same value, in the R of the app itself.
 */
package com.pelradex.memories;

import static org.junit.Assert.*;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** aapt's R (target/aapt-r/R.java) must give every resource the id of the committed R classes. */
public class ResourceIdsTest
{
	/** Names in the committed R that no code or layout uses, so no resource is written for them. */
	private static final Set<String> NOT_WRITTEN = new HashSet<String>(Arrays.asList(
			"color.fennebex_info_background_color_alternate_translucent", "color.green_button_color",
			"color.navigation_bar_default", "color.purple_button_color", "dimen.popup_dial_number_html_size",
			"dimen.popup_dial_number_normal_size", "dimen.popup_dial_number_star_toppad",
			"drawable.ic_action_next_item", "drawable.ic_action_previous_item", "drawable.ic_action_remove",
			"drawable.ic_launcher", "drawable.screen", "id.DialPopupCallCaption", "id.DialPopupCallImage",
			"id.contact_cell_divider", "id.contact_cell_header_divider", "id.contact_cell_root",
			"id.contact_details_cell_header_divider", "id.contact_details_cell_number_details",
			"id.info_priority_queue_tag_extras", "id.scrollview", "string.error_invalid_number"));

	@Test
	public void aaptGivesEveryResourceTheCommittedId() throws Exception
	{
		Map<String, String> aapt = parseAaptR();
		for (Class<?> committed : Arrays.asList(com.pelradex.memories.R.class, com.fennebex.api.R.class))
		{
			Map<String, String> fields = fields(committed);
			for (Map.Entry<String, String> field : fields.entrySet())
			{
				if (!NOT_WRITTEN.contains(field.getKey()))
					assertEquals(committed.getName() + " " + field.getKey(), field.getValue(), aapt.get(field.getKey()));
				else
					assertFalse(field.getKey() + " is written, so it must leave NOT_WRITTEN", aapt.containsKey(field.getKey()));
			}
		}
		// Only the app's own R is checked in this direction; fennebex fields that aapt writes were
		// already compared in the loop above.
		Map<String, String> app = fields(com.pelradex.memories.R.class);
		for (Map.Entry<String, String> resource : aapt.entrySet())
			assertEquals("aapt " + resource.getKey(), resource.getValue(), app.get(resource.getKey()));
	}

	/** "type.name" to the value as text: an int in hex, an int[] as its list. */
	private static Map<String, String> parseAaptR() throws Exception
	{
		// basedir, when set, roots the path; block comments are removed first so that text inside
		// them is not matched as a field.
		String source = new String(Files.readAllBytes(Paths.get(System.getProperty("basedir", "."), "target", "aapt-r", "R.java")),
				StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "");
		Map<String, String> values = new HashMap<String, String>();
		String type = null;
		// Group 1 catches a class header, which sets the type for the fields after it; groups 2 to
		// 4 catch an int or int[] field, its name, and its value up to the semicolon, or inside
		// the braces for an array.
		Matcher m = Pattern.compile("class (\\w+) \\{|int(\\[\\])? (\\w+)\\s*=\\s*(\\{[^}]*\\}|[^;]+);").matcher(source);
		while (m.find())
		{
			// Plain int fields declared directly in class R, outside any type class, are skipped;
			// others, such as 0x7f010000, are stored as the hex text 7f010000.
			if (m.group(1) != null)
				type = m.group(1);
			else if (m.group(2) != null)
			{
				// An array value such as { 0x7f010000, 0x7f010001 } loses its braces and spaces,
				// is split on commas, decoded, and stored as [2130771968, 2130771969], the same
				// form fields produces.
				List<String> items = Arrays.asList(m.group(4).replaceAll("[{}\\s]", "").split(","));
				int[] array = new int[items.size()];
				for (int i = 0; i < array.length; i++)
					array[i] = Integer.decode(items.get(i));
				values.put(type + "." + m.group(3), Arrays.toString(array));
			}
			else if (!type.equals("R"))
				values.put(type + "." + m.group(3), Integer.toHexString(Integer.decode(m.group(4).trim())));
		}
		return values;
	}

	private static Map<String, String> fields(Class<?> _r) throws Exception
	{
		Map<String, String> values = new HashMap<String, String>();
		// getClasses gives the public nested classes of R, one per resource type, whose simple
		// names make the same type.name keys; the fields are static, so get reads them with a null
		// instance.
		for (Class<?> type : _r.getClasses())
			for (Field field : type.getFields())
				values.put(type.getSimpleName() + "." + field.getName(), field.getType().isArray()
						? Arrays.toString((int[]) field.get(null)) : Integer.toHexString(field.getInt(null)));
		return values;
	}
}
