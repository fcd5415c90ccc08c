/*
 * Builds theme views from XML. parseUntilTag walks parser events and hands each start tag, by its
 * lower-cased name, to the handler stored for it by the constructor. Each element handler creates
 * a view, lets it parse itself, and attaches it to the root group when one is set, else to the
 * engine view. It also records the view in animatedViews and, when the view has a name, in the
 * context's named elements. start, endAnimations and updateVisibility then act on every recorded
 * view, and a parsed Trigger fires on start.
 */
package ralneRia.layout;

import com.belnevio.engine.lk_view.DateTimeView;
import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.EngineView;
import com.belnevio.engine.lk_view.GroupElement;
import com.belnevio.engine.lk_view.ImageElementView;
import com.belnevio.engine.lk_view.ImageNumber;
import com.belnevio.engine.lk_view.StereoView;
import com.belnevio.engine.lk_view.TextElementView;
import com.belnevio.engine.lk_view.ThemeCardSourceImage;
import com.belnevio.engine.lk_view.TimeView;

import ralneRia.element.EngineHost;
import ralneRia.element.Mapper;
import ralneRia.element.TriggerListener;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.trigger.TriggerAction;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LayoutParser {
	/**
	 * Kept in parse order; start, endAnimations and updateVisibility walk it in that order.
	 */
	protected final ArrayList<EngineHost> animatedViews;
	
	protected ThemeEngine context;

	protected GroupElement rootView;
	protected EngineView engineView;
	
	private HashMap<String, Mapper<XmlPullParser, Void>> tagHandlers;
	
	public LayoutParser(ThemeEngine engine)
	{
		context = engine;
		engineView = engine.rootView;
		animatedViews = new ArrayList<EngineHost>();
		
		// Keys are lower-cased so that the lookup in parseUntilTag matches tags in any case:
		// "IMAGE" and "image" both reach ImageTagAdapter.
		tagHandlers = new HashMap<String, Mapper<XmlPullParser, Void>>();
		
		// Standard Tags - Images
		tagHandlers.put("Image".toLowerCase(), new ImageTagAdapter(this));
		tagHandlers.put("SourceImage".toLowerCase(), new SourceImageTagAdapter(this));
		// Text
		tagHandlers.put("Text".toLowerCase(), new TextTagAdapter(this));
		// Time
		tagHandlers.put("Time".toLowerCase(), new TimeTagAdapter(this));
		// DateTime
		tagHandlers.put("DateTime".toLowerCase(), new DateTimeTagAdapter(this));
		// ImageNumber
		tagHandlers.put("ImageNumber".toLowerCase(), new ImageNumberTagAdapter(this));
		// Group
		tagHandlers.put("Group".toLowerCase(), new GroupTagAdapter(this));
		// Trigger
		tagHandlers.put("Trigger".toLowerCase(), new TriggerTagAdapter(this));
		// StereoView
		tagHandlers.put("StereoView".toLowerCase(), parser -> {
			parseStereoView(this, parser);
			return null;
		});
	}
	
	/**
	 * Each Trigger tag replaces this field, so only the last one counts. A Trigger whose parse
	 * fails clears it to null, which also discards any earlier trigger.
	 */
	private TriggerAction trigger;
	static void readTrigger(final LayoutParser layoutParser,
			XmlPullParser parser) {
		layoutParser.trigger = new TriggerAction(layoutParser.context);
		if(!layoutParser.trigger.parseTrigger(parser, "Trigger"))
			layoutParser.trigger = null;
	}
	
	static void parseImage(LayoutParser layoutParser, XmlPullParser parser) {
		addParsed(layoutParser, new ImageElementView(layoutParser.context), parser, "Image");
	}

	static void parseSourceImage(LayoutParser layoutParser, XmlPullParser parser) {
		addParsed(layoutParser, new ThemeCardSourceImage(layoutParser.context), parser, "SourceImage");
	}

	static void parseText(LayoutParser layoutParser, XmlPullParser parser) {
		addParsed(layoutParser, new TextElementView(layoutParser.context), parser, "Text");
	}

	static void parseTime(LayoutParser layoutParser, XmlPullParser parser) {
		addParsed(layoutParser, new TimeView(layoutParser.context), parser, "Time");
	}

	static void parseDateTime(LayoutParser layoutParser, XmlPullParser parser) {
		addParsed(layoutParser, new DateTimeView(layoutParser.context), parser, "DateTime");
	}

	static void parseImageNumber(LayoutParser layoutParser, XmlPullParser parser) {
		addParsed(layoutParser, ImageNumber.create(layoutParser.context), parser, "ImageNumber");
	}

	static void parseStereoView(LayoutParser layoutParser, XmlPullParser parser) {
		addParsed(layoutParser, new StereoView(layoutParser.context), parser, "StereoView");
	}

	static void parseGroup(LayoutParser layoutParser, XmlPullParser parser) {
		GroupElement group = new GroupElement(layoutParser.context);
		// The parent is known during parsing but is not yet given the child. Unlike addParsed,
		// this runs even when rootView is null.
		group.setParentGroupNoAdd(layoutParser.rootView);
		if (group.parseElementSafely(parser, "Group")) {
			if (layoutParser.rootView != null) {
				group.setParentGroup(layoutParser.rootView);
			} else {
				layoutParser.engineView.addElement(group);
			}
			// Groups join animatedViews and are started and stopped, but updateVisibility skips
			// them.
			layoutParser.register(group, group.getName());
		}
	}

	/**
	 * A parsed element joins the root group when one is set, else the engine view. Either way it
	 * is one of the views this layout starts and stops, and a named one is registered by name.
	 */
	private static void addParsed(LayoutParser layoutParser, ElementView element, XmlPullParser parser, String tag) {
		GroupElement root = layoutParser.rootView;
		if (root != null) {
			element.setParentGroupNoAdd(root);
		}
		// When parsing fails, the element is dropped: it is not attached and not registered.
		if (element.parseElementSafely(parser, tag)) {
			if (root != null) {
				element.setParentGroup(root);
			} else {
				layoutParser.engineView.addElement(element);
			}
			layoutParser.register(element, element.getName());
		}
	}

	private <T extends EngineHost & TriggerListener> void register(T element, String name) {
		animatedViews.add(element);
		if (name != null) {
			// A second element with the same name replaces the first in the map, but both stay in
			// animatedViews.
			context.namedElements.put(name, element);
		}
	}

	private boolean active;
	public boolean isActive()
	{
		return active;
	}
	
	public boolean parseUntilTag(XmlPullParser parser, String tag)
	{
		try {
			for(int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tagName = parser.getName();
					Mapper<XmlPullParser, Void> tagParser = tagHandlers.get((tagName != null) ? tagName.toLowerCase() : "");
					// Unknown tags get no handler, but the loop still walks their children, so
					// known tags nested inside them are still built.
					if(tagParser != null)
					{
						tagParser.apply(parser);
					}
				} else if(eventType == XmlPullParser.END_TAG)
				{
					String tagName = parser.getName();

					// The first end tag equal to tag, ignoring case, ends parsing with true.
					// Reaching END_DOCUMENT first returns false.
					if(tag.equalsIgnoreCase(tagName))
						return true;
				}
			}
		} catch (Throwable e) {
			// Any throwable, including one from a handler, ends parsing with false and is reported
			// with the tag. Elements already added stay in place.
			e.printStackTrace();
			StatisticsUtils.sendParseFailedEvent(context.getTracker(), tag, e);
		}
		return false;
	}
	
	public void start()
	{
		for(EngineHost h : animatedViews)
		{
			// Each view is made active before its animation starts.
			h.setActive(1f);
			h.startAnimation();
		}
		
		// The trigger fires only after every view has started.
		if(trigger != null)
			trigger.trigger();
		
		active = true;
	}
	
	public void setRootView(GroupElement root)
	{
		rootView = root;
	}

	public void endAnimations(boolean stopAnimation) {
		for(EngineHost h : animatedViews)
		{
			// stopAnimation true stops each view and false pauses it; either way the view is then
			// set inactive.
			if (stopAnimation) {
				h.stopAnimation();
			}
			else {
				h.pauseAnimation();
			}
			h.setActive(0f);
		}
		active = false;
	}
	
	public void updateVisibility(int vis)
	{
		int visibility;
		float visibilityObject;
		for(EngineHost h : animatedViews)
		{
			if(h instanceof GroupElement)
				continue;
			
			visibility = vis;
			if(h instanceof ElementView)
			{
				ElementView v = (ElementView)h;
				if(v.getSelfVisibility() != null)
				{
					visibilityObject = v.getSelfVisibility().getValue();
					// The self-visibility value is cut to an int before it multiplies vis. For
					// example, 0.7 gives 0, so the call gets "false", while 1.0 with vis 1 gives
					// "true". A vis of 0 always yields "false".
					visibility = ((int) visibilityObject) * vis;
				}
			}
			h.onVisibilityTrigge(visibility == 0 ? "false" : "true");
		}
	}

}
