/*
 * A client title screen that shows a web page through an embedded MCEF browser as its background.
 * Options, About and Quit buttons sit on the left, and a small bottom-right button clears
 * OVERRIDE_TITLE_SCREEN and opens a class_442. The browser is created lazily in initBrowser, sized
 * in physical pixels, drawn each frame as a full-screen textured quad, and fed mouse input scaled
 * from GUI coordinates. Rendering also watches the page URL for a '#'-separated server invite and
 * connects when a valid one appears. Closing or removing the screen closes the browser, so the
 * next init builds a fresh one.
 */
package uk.co.pelnonia.bodkin_boats.title_screen;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_757;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

@Environment(EnvType.CLIENT)
public class BbTitleScreen extends class_437 {

	public class_4185 optionsButton;
	public class_4185 aboutButton;
	public class_4185 quitButton;
	public class_4185 toggleTitleScreenButton;

	/**
	 * Null until initBrowser runs, and null again after method_25419 or method_25432; every use
	 * checks for null first.
	 */
	private MCEFBrowser browser;

	/**
	 * Page loaded into the browser; an invite URL's text before its first '#' must equal it
	 * exactly.
	 */
	public static String pageUrl = "https://files.example/bodkinBoatsMainMenu.html";

	public BbTitleScreen() {
		super(class_2561.method_43471("narrator.screen.bb_title"));
	}

	@Override
	public void method_25426() {

		int buttonWidth = 80;
		int buttonX = 10;

		// The left-hand buttons share x 10 and width 80 and sit 90, 60 and 30 above the bottom
		// edge.
		this.optionsButton = class_4185.method_46430(class_2561.method_43471("menu.options"), (button) -> {
			assert this.field_22787 != null;
			this.field_22787.method_1507(new class_429(this, this.field_22787.field_1690));
		})
				.method_46434(buttonX, this.field_22790 - 90, buttonWidth, 20)
				.method_46431();
		this.method_37063(this.optionsButton);

		this.aboutButton = class_4185.method_46430(class_2561.method_30163("About"), (button) -> {
			assert this.field_22787 != null;
			this.field_22787.method_1507(new BbAboutScreen());
		}).method_46434(buttonX, this.field_22790 - 60, buttonWidth, 20).method_46431();
		this.method_37063(this.aboutButton);

		this.quitButton = class_4185.method_46430(class_2561.method_43471("menu.quit"), (button) -> {
			assert this.field_22787 != null;
			this.field_22787.method_1592();
		}).method_46434(buttonX, this.field_22790 - 30, buttonWidth, 20).method_46431();
		this.method_37063(this.quitButton);

		this.toggleTitleScreenButton = class_4185.method_46430(class_2561.method_30163("..."), (button) -> {
			assert this.field_22787 != null;
			BodkinBoatsClient.OVERRIDE_TITLE_SCREEN = false;
			this.field_22787.method_1507(new class_442(false));
		}).method_46434(this.field_22789 - 20, this.field_22790 - 20, 10, 10).method_46431();
		this.method_37063(this.toggleTitleScreenButton);


		// Runs on every init, so re-initialising reloads pageUrl in the existing browser instead
		// of creating another one.
		this.initBrowser();
	}

	@Override
	public void method_25410(class_310 minecraft, int width, int height) {
		super.method_25410(minecraft, width, height);
		if (browser != null) {
			// The browser works in physical pixels, i.e. GUI size times the window scale factor;
			// for example, 480 by 270 at scale 2 becomes 960 by 540.
			double scaleFactor = class_310.method_1551().method_22683().method_4495();
			browser.resize((int) (width * scaleFactor), (int) (height * scaleFactor));
		}
	}

	private void initBrowser() {
		if (browser == null) {
			browser = MCEF.createBrowser(pageUrl, false);
			double scaleFactor = class_310.method_1551().method_22683().method_4495();
			browser.resize((int) (this.field_22789 * scaleFactor), (int) (this.field_22790 * scaleFactor));
		} else {
			// An existing browser keeps its current size and only reloads the page.
			browser.loadURL(pageUrl);
		}
	}

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		if (browser != null) {
			// Draws the browser texture as one quad covering the whole screen, with UV (0,0) at
			// the top-left corner and (1,1) at the bottom-right.
			RenderSystem.disableDepthTest();
			RenderSystem.setShader(class_757::method_34543);
			RenderSystem.setShaderTexture(0, browser.getRenderer().getTextureID());
			class_289 t = class_289.method_1348();
			class_287 buffer = t.method_60827(class_293.class_5596.field_27382, class_290.field_1575);
			buffer.method_22912(0, 0, 0).method_22913(0, 0).method_1336(255, 255, 255, 255);
			buffer.method_22912(0, this.field_22790, 0).method_22913(0, 1).method_1336(255, 255, 255, 255);
			buffer.method_22912(this.field_22789, this.field_22790, 0).method_22913(1, 1).method_1336(255, 255, 255, 255);
			buffer.method_22912(this.field_22789, 0, 0).method_22913(1, 0).method_1336(255, 255, 255, 255);
			RenderSystem.setShaderColor(1,1,1, 1);
			class_286.method_43433(buffer.method_60800());

			//Invite links
			String currentUrl = browser.getURL();
			// Any URL containing '#' is consumed here: the page is reloaded at once, so the same
			// hash is not acted on again next frame, even when it is malformed.
			int hashIndex = currentUrl == null ? -1 : currentUrl.indexOf('#');
			if(hashIndex >= 0){

				browser.loadURL(pageUrl);

				String[] parts = currentUrl.split("#");

				// For example, pageUrl + "#host:25565#Race" splits into [pageUrl, "host:25565",
				// "Race"], giving ip "host:25565" and name "Race". Fewer than three parts or an
				// empty ip connects to nothing, and any parts after the third are ignored.
				if(currentUrl.substring(0, hashIndex).equals(pageUrl) && parts.length >= 3 && !parts[1].isEmpty()) {
					String ip = parts[1];
					String name = parts[2];

					class_639 serverAddress = class_639.method_2950(ip);
					class_642 serverInfo = new class_642(name, ip, class_642.class_8678.field_45611);

					// The connect screen's parent is a class_500 built around a new BbTitleScreen.
					class_412.method_36877(new class_500(new BbTitleScreen()), class_310.method_1551(), serverAddress, serverInfo, true, null);
				}
			}
		}
	}


	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
	}


	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Widgets get the click first; only presses they leave unhandled reach the browser, and
		// the method still returns false after forwarding one.
		if(super.method_25402(mouseX, mouseY, button)){
			return true;
		}

		if (browser != null) {
			// Negative coordinates are not forwarded; the same scale factor as in method_25410
			// maps GUI positions to browser pixels.
			if (mouseX >= 0 && mouseY >= 0) {
				double scaleFactor = class_310.method_1551().method_22683().method_4495();
				browser.sendMousePress((int) (mouseX * scaleFactor), (int) (mouseY * scaleFactor), button);
				browser.setFocus(true);
			}
		}

		return false;
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Releases are forwarded to the browser before the superclass sees them, whether or not a
		// widget uses them.
		if (browser != null) {
			if(mouseX >= 0 && mouseY >= 0) {
				double scaleFactor = class_310.method_1551().method_22683().method_4495();
				browser.sendMouseRelease((int)(mouseX * scaleFactor), (int)(mouseY * scaleFactor), button);
				browser.setFocus(true);
			}
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public void method_16014(double mouseX, double mouseY) {
		// Every move with non-negative coordinates reaches the browser and also gives it focus.
		if (browser != null) {
			if (mouseX >= 0 && mouseY >= 0) {
				double scaleFactor = class_310.method_1551().method_22683().method_4495();
				browser.sendMouseMove((int) (mouseX * scaleFactor), (int) (mouseY * scaleFactor));
				browser.setFocus(true);
			}
		}
		super.method_16014(mouseX, mouseY);
	}

	@Override
	public void method_25419() {
		// Both closing paths release the browser; nulling it turns the second call into a no-op
		// and lets method_25426 create a new browser.
		if (browser != null) {
			browser.close();
			browser = null;
		}
		super.method_25419();
	}

	@Override
	public void method_25432() {
		if (browser != null) {
			browser.close();
			browser = null;
		}
		super.method_25432();
	}
}
