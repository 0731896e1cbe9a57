package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app config written back as XML carries the gdpr texts and the start-trading ad unit under
 * the attribute names the config parser reads them from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigXmlWriterTest {

    @Test
    public void gdprAndStartTradingUnitAreWrittenUnderTheirAttributes() throws Exception {
        ChartConfig2 config = new ChartConfig2();
        // The values a parsed config always carries (skins default, groups, chartdb).
        config.getStore().setName("day");
        config.getCache().setHost("https://example.test/demo.xml");
        config.getCache().setEmail("https://example.test/config.xml");
        config.getCache().setSiteUrl("https://example.test/server");
        config.getCache().setIconUrl("retail");
        config.getCache().setCode("retail");
        config.getDefaults().setFirst("https://example.test/chart.db");
        config.getDefaults().setSecond("1");
        config.getTheme().setEnabled(false);
        config.getTheme().setTitle("https://example.test/privacy");
        config.getTheme().setSubtitle("dpo");
        TextPair startTradingNew = new TextPair();
        startTradingNew.setText1("template-7");
        startTradingNew.setText2("unit-3");
        config.getSettings().setLayout(startTradingNew);

        String xml = new ConfigXmlWriter(config).toXmlString();

        assertTrue(xml, xml.contains("showPhoneTextField=\"false\""));
        assertTrue(xml, xml.contains("privacyPolicyUrl=\"https://example.test/privacy\""));
        assertTrue(xml, xml.contains("dpoInfo=\"dpo\""));
        assertTrue(xml, xml.contains("<startTradingNew id=\"unit-3\" templateId=\"template-7\""));
    }
}
