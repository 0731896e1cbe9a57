/*
 * Builds an android.sax element tree for a conf/alert/series/op/right XML document and parses a
 * UTF-8 stream into an AlertDefaultsDto. Each start listener creates a DTO and attaches it to the
 * most recent parent held in config, alert, series or op, so the nesting relies on SAX reporting
 * start tags in document order. parse builds the tree itself and returns whatever config the root
 * listener last created, which is still null on a fresh instance if the stream has no conf root.
 */
package unnamed;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AlertDefaultsParser {
    /**
     * Latest node created at each level; child listeners read these fields, so two interleaved
     * parses on one instance would mix their trees.
     */
    public AlertDefaultsDto config;
    public AlertDefaultDto alert;
    public OperatorDto op;
    public SeriesConfig series;

	public final Element alertElement(final RootElement conf) {
		// <conf><alert>
		final Element alertNode = conf.getChild("alert");
		alertNode.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attrs) {
				alert = new AlertDefaultDto();
				// The alert is attached before its attributes are read, so an alert without a code
				// attribute is still added with its default study code.
				config.addChild(alert);
				final String code = attrs.getValue("code");
				if (code != null) {
					alert.setStudyCode(code);
				}
			}
		});
		return alertNode;
	}

	public final Element seriesElement(final Element parent) {
		// <conf><alert><series>
		final Element seriesNode = parent.getChild("series");
		seriesNode.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attrs) {
				series = new SeriesConfig();
				// The series goes to the alert created by the most recent alert start tag.
				alert.addSeries(series);
				final String code = attrs.getValue("code");
				if (code != null) {
					series.setCode(code);
				}
			}
		});
		return seriesNode;
	}

	public final Element opElement(final Element parent) {
		// <conf><alert><series><op>
		final Element opNode = parent.getChild("op");
		opNode.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attrs) {
				op = new OperatorDto();
				series.addOperator(op);
				final String codeValue = attrs.getValue("val");
				if (codeValue != null) {
					op.setValue(codeValue);
				}
			}
		});
		return opNode;
	}
	
	public final Element rightElement(final Element parent) {
		// <conf><alert><series><op><right>
		final Element right = parent.getChild("right");
		right.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attrs) {
				final OperandDto operand = new OperandDto();
				// Each right tag creates a fresh operand and passes it to the latest op, so
				// several right tags in one op each call setOperand in turn.
				op.setOperand(operand);
				final String type = attrs.getValue("type");
				if (type != null) {
					operand.setType(type);
				}
				final String value = attrs.getValue("val");
				if (value != null) {
					operand.setValue(value);
				}
			}
		});
		return right;
	}	
		
    // conf: vers

    public final RootElement buildRootElement() {
        RootElement conf = new RootElement("conf");
		conf.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attrs) {
				config = new AlertDefaultsDto();
				// The file's version is compared with the DTO's default version, and equal values
				// throw, which aborts the parse; a missing vers throws NullPointerException and a
				// non-numeric one throws NumberFormatException from Double.valueOf.
				final float beforeVersion = config.getVersion();
				final double version = Double.valueOf(attrs.getValue("vers"));
				if (version == beforeVersion) {
					throw new IllegalArgumentException("The version " + version 
							+ " from the configuration file matches the default version.");
				}
				// The value is narrowed to float to match getVersion's type.
				config.setVersion((float) version);
			}
		});
        
        // Wires the single nesting chain: each helper returns its child element so that the next
        // helper registers beneath it, and android.sax ignores elements outside this chain.
        rightElement(opElement(seriesElement(alertElement(conf))));
        
        return conf;
    }

    public AlertDefaultsDto parse(final InputStream response) throws IOException, SAXException {
        RootElement root = buildRootElement();
        // Callbacks run synchronously inside Xml.parse, so config is filled by the time it
        // returns.
        Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        return config;
    }

}
