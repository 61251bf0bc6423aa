/*
 * Drives the game's start-up and main menu on one screen object. A run of loading steps with an
 * animated intro, two timed text screens, an instruction screen, a sound on/off question, a
 * blinking tap-to-start banner and a reveal animation lead to the scrolling main menu. From the
 * menu the user reaches the nickname entry, the exit question, the extra-item player and several
 * NickEditor submenus. The normal path runs states 0, 1, 2, 24, 3, 4, 22 and then 5. Input arrives
 * in GameDisplay.keyCode: for each state the pointer handler runs first and rewrites taps into key
 * codes (53 or -5 confirm, 52 and 54 move, 126 back), which the key handler after it then reads.
 * The nickname text, the menu item list and the scroll position are static, so they outlive a
 * single MenuScreen, and the static entryMode picks the state a new instance opens in.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title and main-menu screen, driven as a state machine on the inherited state and stateTicks.
 * Each state is set up in setState, stepped in updateState, fed keys in updateKeyInput and drawn
 * in paint, so adding a state means adding a case to each of these.
 */
final class MenuScreen extends GameScreen {
    /**
     * Left x of the scrolling hidden-entry text in drawMenuList. It starts at 40, moves 2 pixels
     * left per drawn frame and restarts at 200 once the text has fully passed x 40.
     */
    int scrollX;

    /**
     * Submenu handler for states 8, 9, 12, 13 and 16 to 19. It is created lazily with this screen
     * as its owner, receives the state id in setState and is dropped by releaseResources for -1
     * and 5.
     */
    NickEditor nickEditorScreen;
    boolean skipMenuSound;

    /**
     * Loaded by intro step -40 and freed by step 8 through releaseResources(0), which does not
     * null-check them, so step 8 relies on step -40 having run.
     */
    SpriteSet introSprites;
    SpriteSet bannerSprites;
    SpriteSet menuSprites;
    /**
     * Loaded in intro step 6 and used by paintMenuBackground and the state 22 reveal. The reveal
     * releases it when it ends, and entering state 5 drops the reference.
     */
    SpriteSet logoSprites;
    SpriteSet titleSprites;

    /**
     * Loaded on the first paint of state 20 and kept for later visits; an exception from the load
     * is swallowed.
     */
    Image pointNameImage;
    /**
     * Loaded on entering state 2 for that state's paint and cleared on entering state 3.
     */
    Image logoImage;
    /**
     * Loaded the first time the hidden entry is drawn in drawMenuList.
     */
    Image mediaImage;

    /**
     * Slot layout for either the tap-to-start banner (one slot, built in state 4) or the main menu
     * (five slots, built in state 5 and positioned by setMenuLayout).
     */
    MenuLayout menuView;

    int titleX;
    int menuBaseY;
    int menuSlotX;
    int menuSlotStep;

    /**
     * Cursor cell in alphabetGrid for nickname entry, row 0 to 2 and column 0 to 8. Row 2 holds
     * only 8 letters, so cell (2, 8) is skipped by the cursor moves in handleNickInputKeys and by
     * taps in handleNickKeys.
     */
    int gridRow;
    int gridCol;

    /**
     * Placement of the choice widgets in states 3 and 11. drawChoice is centred using cellWidth
     * and drawn below titleY: 40 pixels below in state 3, cellHeight below in state 11. Each of
     * those states sets its own values in setState.
     */
    int titleY;
    int cellWidth;
    int cellHeight;
    /**
     * Top and height of the backdrop panel painted behind the submenu and nickname states. State
     * 20 also places its lower button from their sum.
     */
    int contentTop;
    int contentBottom;

    /**
     * Index of the first of the four visible menu rows. It is static so the static
     * scrollMenuByDrag can change it. setState(5) resets it to 0, and drawMenuList moves it one
     * row per frame toward the selection.
     */
    static int scrollOffset;

    static {
        scrollOffset = 0;
    }

    /**
     * Origin and step of the highlight box that drawCursor draws over the letter picture in state
     * 20; drawCursor adds extra offsets per column group on top of these.
     */
    int gridLeft;
    int gridTop;
    int cellStepX;
    int cellStepY;
    /**
     * Action code gathered by handleExtraItemKeys. It is handed once to EffectPlayer.handleKey on
     * the next updateState in state 7, which then clears it to 0.
     */
    int pendingKeyAction;
    /**
     * Holds the introCounter value at which the intro animation was first seen finished while
     * loading was still in its empty negative steps; 0 means not yet recorded.
     */
    int introFrozenAt;
    /**
     * In state 0, the next loading step to run, from -40 up to 9. In states 1 and 2 it is a frame
     * count that must pass 20 or 30 before the timed text screens may end.
     */
    int introCounter;

    /**
     * Set by callers before they build a MenuScreen. The constructor then opens on menu entry 1
     * instead of 0 and clears the flag, so it applies to one construction only.
     */
    public static boolean startFromNewGame;

    static {
        // Static initializers run in textual order, so the field initializers near the end of the
        // class assign nickEditBuffer, nickText and entryMode again with the same values.
        nickEditBuffer = "";
        nickText = "";
        entryMode = 0;
        startFromNewGame = false;
    }

    /**
     * Builds the screen for the mode in the static entryMode, which the caller sets beforehand,
     * and stores flag in the inherited entryFlag. Mode 0 starts the full intro and 1 opens the
     * main menu. Mode 2 opens the menu and replays a confirm on the first entry, 3 and 4 open
     * nickname entry, 5 opens the shell confirmation and 6 replays two confirms. The replays call
     * updateKeyInput directly with keyCode set to -5, so they follow whatever branch that key
     * takes in the resulting state.
     */
    public MenuScreen(final boolean flag) {
        introFrozenAt = 0;
        skipMenuSound = false;
        logoImage = null;
        mediaImage = null;
        bannerY = 0;
        nickSubmitted = false;
        titleX = GameDisplay.centerX;
        titleY = 96;
        cellWidth = 40;
        cellHeight = 25;
        optionCache = 1;
        exitChoiceCache = 1;
        scrollX = 40;
        gridLeft = 34;
        gridTop = 68;
        cellStepX = 17;
        cellStepY = 23;
        entryFlag = flag;
        if (startFromNewGame) {
            GameData.menuSelection = 1;
            startFromNewGame = false;
        } else {
            GameData.menuSelection = 0;
        }
        GameDisplay.setAllSoftKeys(4, 4, 4);
        // menuItems is static and built only by the first instance, so later changes to
        // EffectPlayer.isExtraItemEnabled do not alter the list.
        if (menuItems == null) {
            // the hidden entry is only listed when the extra item is enabled
            if (!EffectPlayer.isExtraItemEnabled()) {
                // Copies menuIdList without hiddenItemId into an array one shorter, which requires
                // the id to occur exactly once. With the default list {4, 12, 9, 5, 6, 7, 8} and
                // id 9, the result is {4, 12, 5, 6, 7, 8}.
                menuItems = new int[menuIdList.length - 1];
                int i = 0;
                for (int j = 0; j < menuIdList.length; ++j) {
                    if (menuIdList[j] != hiddenItemId) {
                        menuItems[i] = menuIdList[j];
                        ++i;
                    }
                }
            } else {
                // With the extra item on, the list is menuIdList itself, shared rather than
                // copied, so the hidden entry sits third.
                hiddenItemId = 9;
                menuItems = menuIdList;
            }
        }
        switch (entryMode) {
            case 0:
                setState(0);
                break;
            case 1:
                // returningFromScreen is set by menu entry 12 before it switches screens;
                // consuming it here skips the menu entry sound once.
                if (GameDisplay.returningFromScreen) {
                    GameDisplay.returningFromScreen = false;
                    skipMenuSound = true;
                } else {
                    skipMenuSound = false;
                }
                setState(5);
                break;
            // menuSelection is set after setState(5) because setState does not touch it. The
            // synthetic -5 then confirms entry 0, the start item with id 4 in both list forms,
            // through handleMenuNavigation and handleMenuList.
            case 2:
                setState(5);
                GameData.menuSelection = 0;
                GameDisplay.keyCode = -5;
                updateKeyInput();
                GameData.subSelection = 0;
                break;
            case 3:
            case 4:
                setState(20);
                break;
            case 5:
                setState(21);
                break;
            // Same as mode 2, then a second -5 is sent to whatever state the first confirm opened.
            case 6:
                setState(5);
                GameData.menuSelection = 0;
                GameDisplay.keyCode = -5;
                updateKeyInput();
                GameData.subSelection = 0;
                GameDisplay.keyCode = -5;
                updateKeyInput();
                break;

        }
    }

    /**
     * Frees sprite sets for a stateId. For -1 and 5 it drops the menu view, the nickname editor
     * and the intro, banner, menu and title sprites, each null-checked. For 0 it frees the intro
     * and banner sprites, which must already be loaded. For 24, 3 and 4 it frees nothing. Each set
     * has its data released before it is disposed.
     */
    final void releaseResources(final int stateId) {

        switch (stateId) {

            case -1:
            case 5:
                menuView = null;
                if (introSprites != null) {
                    introSprites.data.release();
                    introSprites.dispose();
                    introSprites = null;
                }
                if (bannerSprites != null) {
                    bannerSprites.data.release();
                    bannerSprites.dispose();
                    bannerSprites = null;
                }
                if (menuSprites != null) {
                    menuSprites.data.release();
                    menuSprites.dispose();
                    menuSprites = null;
                }
                if (titleSprites != null) {
                    titleSprites.data.release();
                    titleSprites.dispose();
                    titleSprites = null;
                }
                nickEditorScreen = null;
                break;

            case 0:
                introSprites.data.release();
                introSprites.dispose();
                introSprites = null;
                bannerSprites.data.release();
                bannerSprites.dispose();
                bannerSprites = null;
                break;

            case 24:
                break;

            case 3:
            case 4:
                break;
        }
    }

    /**
     * Runs the set-up of stateId as step 0; only state 0 uses more than one step.
     */
    private void enterState(final int stateId) {
        runStateTransition(stateId, 0);
    }

    /**
     * Loads or prepares what a state needs. For state 0, step selects one loading stage, and steps
     * with no case, such as -39 to -1, do nothing. Other states ignore step.
     */
    private void runStateTransition(final int stateId, final int step) {
        switch (stateId) {

            case 0:
                // the intro state loads its resources one step per frame
                switch (step) {

                    case 0:
                        // Step 0 empties ResourceCache and reads the saved data before the
                        // remaining loads.
                        ResourceCache.clear();
                        GameDisplay.initDisplay(true);
                        SaveStore.load();
                        break;

                    // Runs at once from setState(0), before any intro frame is drawn, because
                    // paint state 0 draws introSprites.
                    case -40:
                        introSprites = new SpriteSet(GameDisplay.loadResource(81, true));
                        introSprites.setFrameVisible(0, false);
                        bannerSprites = new SpriteSet(GameDisplay.loadResource(65, true));
                        bannerSprites.setFrameVisible(8, false);
                        break;

                    case 1:
                        GameDisplay.loadBaseResources();
                        // The spare image is created once and kept across screens. bufferState -1
                        // marks its content as not yet drawn, which makes paintMenuBackground fill
                        // it on first use.
                        if (MainCanvas.spareImage == null) {
                            MainCanvas.spareImage = Image.createImage(MainCanvas.initWidth, MainCanvas.initHeight);
                            MainCanvas.spareGraphics = MainCanvas.spareImage.getGraphics();
                            MainCanvas.spareGraphics.setColor(0);
                            MainCanvas.spareGraphics.fillRect(0, 0, MainCanvas.initWidth, MainCanvas.initHeight);
                            MainCanvas.bufferState = -1;
                        }
                        break;

                    case 2:
                        GameDisplay.loadMenuImages();
                        break;

                    case 3:
                        GameDisplay.loadFonts(true);
                        break;

                    case 4:
                        GameDisplay.loadSounds();
                        break;

                    case 5:
                        // commonSprites and hudSprites live in GameDisplay and may already exist
                        // from an earlier visit, so each is created only when null.
                        if (GameDisplay.commonSprites == null) {
                            GameDisplay.commonSprites = new SpriteSet(GameDisplay.loadResource(67, true));
                            GameDisplay.commonSprites.setAnimation(0, 0, true);
                            break;
                        }
                        break;

                    case 6:
                        if (logoSprites == null) {
                            logoSprites = new SpriteSet(GameDisplay.loadResource(83, true));
                        }
                        if (titleSprites == null) {
                            titleSprites = new SpriteSet(GameDisplay.loadResource(82, true));
                        }
                        if (menuSprites == null) {
                            menuSprites = new SpriteSet(GameDisplay.loadResource(68, true));
                        }
                        break;

                    case 7:
                        if (GameDisplay.hudSprites == null) {
                            GameDisplay.hudSprites = new SpriteSet(GameDisplay.loadResource(71, true));
                        }
                        GameDisplay.loadHudResources();
                        break;

                    // Step 8 runs only after intro0Delay has passed, and the same updateState then
                    // switches to state 1, so no state 0 frame is drawn with the freed intro
                    // sprites.
                    case 8:
                        releaseResources(0);
                        ResourceCache.clear();
                        System.gc();
                        break;
                }
                break;

            case 1:
                break;

            case 24:
                break;

            case 3:
                // The sound question opens with option 1 chosen, which handleSoundChoiceKeys turns
                // into sound off on confirm.
                menuOptionIndex = 1;
                break;

            // Entering the main menu drops logoSprites and loads every resource the menu paints if
            // it is missing. Menu images and fonts are loaded each time because state 7 releases
            // the menu images and clears ResourceCache before the menu is entered again.
            case 5:
                logoSprites = null;
                if (titleSprites == null) {
                    titleSprites = new SpriteSet(GameDisplay.loadResource(82, true));
                }
                if (menuSprites == null) {
                    menuSprites = new SpriteSet(GameDisplay.loadResource(68, true));
                }
                // Hiding frames 1 and 2 and showing 3 and 4 is the same set-up the list keys
                // reapply after moving the selection.
                menuSprites.setFrameVisible(1, false);
                menuSprites.setFrameVisible(2, false);
                menuSprites.setFrameVisible(3, true);
                menuSprites.setFrameVisible(4, true);
                GameDisplay.loadMenuImages();
                GameDisplay.loadFonts(true);
                if (GameDisplay.commonSprites == null) {
                    GameDisplay.commonSprites = new SpriteSet(GameDisplay.loadResource(67, true));
                    GameDisplay.commonSprites.setAnimation(0, 0, true);
                }
                if (GameDisplay.hudSprites == null) {
                    GameDisplay.hudSprites = new SpriteSet(GameDisplay.loadResource(71, true));
                }
                GameDisplay.loadHudResources();
                break;

            case 4:
                break;
        }
    }

    /**
     * Switches to newState, resets stateTicks and runs the state's one-time set-up. setState is
     * also called from updateState, the key handlers and paint, so a state's set-up can run in the
     * middle of a frame.
     */
    final void setState(final int newState) {
        state = newState;
        stateTicks = 0;
        switch (state) {

            // Step -40 runs now and introCounter moves to -39. updateState then runs one step per
            // frame: 39 empty frames, then steps 0 to 8, step 8 once intro0Delay has passed.
            case 0:
                introStartTime = MainCanvas.totalFrameTime;
                introCounter = -40;
                runStateTransition(0, introCounter);
                ++introCounter;
                break;

            case 1:
                // States 1 and 2 each last until both a frame count and a time on
                // MainCanvas.totalFrameTime have passed; the start time and the counter are reset
                // here.
                logoStartTime = MainCanvas.totalFrameTime;
                introCounter = 0;
                break;

            case 2:
                // An exception from the load is swallowed and leaves logoImage unchanged.
                instructionStartTime = MainCanvas.totalFrameTime;
                introCounter = 0;
                try {
                    logoImage = Image.createImage("/ubiLogo.png");
                } catch (Exception ex) {}
                break;

            case 3:
                logoImage = null;
                // cellWidth 60 sizes the two-option widget that paint centres on the screen, and
                // titleY places the question above it.
                cellWidth = 60;
                cellHeight = 30;
                titleX = GameDisplay.centerX - 40;
                titleY = GameDisplay.centerY - 20;
                enterState(3);
                GameDisplay.setSoftKeys(4, 4);
                optionCache = 1;
                break;

            case 4:
                // Starts a fresh session and places the single banner slot at y 35; paint reads
                // bannerOffset back from that slot each frame.
                GameData.resetSession();
                enterState(4);
                bannerY = 35;
                menuView = new MenuLayout(1);
                menuView.setSlot(0, 35, bannerY, 20, 90, 60);
                GameDisplay.playSound(705, false);
                GameDisplay.setSoftKeys(4, 4);
                break;

            case 5:
                enterState(5);
                menuView = new MenuLayout(5);
                // Layout 2 is not 1, so handleMenuList accepts keys in it.
                setMenuLayout(2);
                if (nickEditorScreen == null) {
                    nickEditorScreen = new NickEditor(false, 0, this);
                }
                // skipMenuSound suppresses the 705 entry sound exactly once. It is set when
                // coming back from a submenu, from the reveal, or from another screen, and it is
                // cleared here.
                if (!skipMenuSound) {
                    GameDisplay.playSound(705, false);
                } else {
                    skipMenuSound = false;
                }
                GameDisplay.setSoftKeys(4, 3);
                scrollOffset = 0;
                break;

            case 7:
                // The extra-item player opens after the menu images are freed and ResourceCache is
                // cleared. skipMenuSound is cleared so the entry sound plays when the player
                // closes and state 5 returns.
                GameDisplay.setSoftKeys(2, 3);
                skipMenuSound = false;
                GameDisplay.releaseMenuImages();
                ResourceCache.clear();
                EffectPlayer.open(GameDisplay.getString(40), 0);
                break;

            case 8:
            case 12:
            case 13:
                // These submenus reuse one NickEditor and pass the state id on. skipMenuSound is
                // set so that returning to state 5 stays quiet.
                if (nickEditorScreen == null) {
                    nickEditorScreen = new NickEditor(false, 0, this);
                }
                skipMenuSound = true;
                // This group uses a panel from y 60 with height 200; the group below uses one from
                // y 20 with height 265.
                contentTop = 60;
                contentBottom = 200;
                nickEditorScreen.setState(state);
                GameDisplay.setSoftKeys(2, 4);
                break;

            case 9:
            case 16:
            case 17:
            case 18:
            case 19:
                if (nickEditorScreen == null) {
                    nickEditorScreen = new NickEditor(false, 0, this);
                }
                skipMenuSound = true;
                contentTop = 20;
                contentBottom = 265;
                nickEditorScreen.setState(state);
                break;

            case 11:
                contentTop = 70;
                contentBottom = 200;
                cellWidth = 70;
                cellHeight = 95;
                titleX = GameDisplay.centerX;
                titleY = 120;
                exitChoiceCache = 1;
                // The exit question opens with choice 1 highlighted, and exitChoiceCache starts on
                // the same value.
                GameData.subSelection = 1;
                GameDisplay.menuFont.resetStyle();
                GameDisplay.setSoftKeys(2, 4);
                skipMenuSound = true;
                break;

            case 20:
                contentTop = 22;
                contentBottom = 260;
                // The editing buffer starts from the saved nickname with outer spaces trimmed, or
                // empty when none is saved. resetNickInput then copies it into the shown nickText
                // with no letter pending.
                nickEditBuffer = (GameData.nickname != null) ? GameData.nickname.trim() : "";
                resetNickInput();
                GameData.subSelection = 0;
                GameDisplay.setSoftKeys(2, 4);
                skipMenuSound = true;
                break;

            case 21:
                GameDisplay.setSoftKeys(4, 3);
                GameDisplay.menuFont.resetStyle();
                break;
        }
    }

    /**
     * Advances the current state by one frame. Several states end here on time or on events. The
     * reveal in state 22 ends in paint, and states 3, 4 and 11 change only through key input.
     */
    final void updateState() {
        ++stateTicks;
        switch (state) {

            case 0:
                introSprites.advance(0);
                // The last step, which releases introSprites, waits for intro0Delay.
                if (introCounter < 8 || MainCanvas.totalFrameTime - introStartTime > intro0Delay) {
                    runStateTransition(0, introCounter);
                    ++introCounter;
                }
                // Leaves the intro only after all nine loading steps have run and at least
                // intro0Delay has passed on MainCanvas.totalFrameTime since setState(0).
                if (introCounter > 8) {
                    if (MainCanvas.totalFrameTime - introStartTime > intro0Delay) {
                        setState(1);
                    }
                }
                break;

            case 1:
                // introCounter is tested before it is incremented, so the text stays for at least
                // 22 updates, and longer if intro1Delay has not yet passed.
                if (introCounter++ > 20 && MainCanvas.totalFrameTime - logoStartTime > intro1Delay) {
                    setState(2);
                    break;
                }
                break;

            case 2:
                // Same pattern with at least 32 updates and intro2Delay, after which the
                // instruction screen opens.
                if (introCounter++ > 30 && MainCanvas.totalFrameTime - instructionStartTime > intro2Delay) {
                    setState(24);
                    break;
                }
                break;

            case 4:
                break;

            case 5:
                advanceFrame();
                break;

            case 7:
                // A true result from EffectPlayer.handleKey leaves the player for the main menu.
                final boolean closed = EffectPlayer.handleKey(pendingKeyAction);
                pendingKeyAction = 0;
                if (closed) {
                    setState(5);
                    break;
                }
                break;

            case 8:
            case 12:
            case 13:
                nickEditorScreen.updateState();
                break;

            case 9:
            case 16:
            case 17:
            case 18:
            case 19:
                nickEditorScreen.updateState();
                break;

            case 20:
                // Counts the multi-tap window down only while letters have focus; at 0 the pending
                // letter joins the buffer. For example, pressing 2 shows A with the timer at 15,
                // and with no further key the A is committed 15 updates later.
                if (GameData.subSelection == 0 && pendingLetterTimer > 0) {
                    --pendingLetterTimer;
                    if (pendingLetterTimer == 0) {
                        commitNickInput();
                    }
                }
                GameDisplay.setSoftKeys(2, 4);
                break;

            case 24:
                // The instruction painter is also called from paint. A true result here ends the
                // instructions, resets the clip to 240 by 348 and opens the sound question.
                if (InstructionPainter.paint(GameDisplay.graphics, 240, 320)) {
                    GameDisplay.graphics.setClip(0, 0, 240, 348);
                    setState(3);
                    break;
                }
                break;
        }
    }

    private void advanceFrame() {
        ++frameCounter;
    }

    /**
     * Places the three menu slots and stores num in menuLayout. Layout 1 is set just before a
     * submenu opens and makes handleMenuList ignore keys until setState(5) sets layout 2 again.
     */
    private void setMenuLayout(final int num) {
        menuLayout = num;
        frameCounter = 0;
        switch (num) {

            case 1:
                menuView.setSlot(0, menuSlotX, 11, 80, 80, 30);
                menuView.setSlot(1, menuSlotX + menuSlotStep, 228, 80, 80, 34);
                menuView.setSlot(2, menuBaseY, 5, 80, 80, 35);
                break;

            case 2:
                menuView.setSlot(0, menuSlotX, 34, 80, 80, 35);
                menuView.setSlot(1, menuSlotX + menuSlotStep, 90, 80, 80, 35);
                menuView.setSlot(2, menuBaseY, 61, 80, 80, 35);
                break;
        }
    }

    /**
     * Routes GameDisplay.keyCode to the handlers for the current state. In each pair the pointer
     * handler runs first, so a tap it turns into a key code is acted on in the same call. States
     * with no case here, such as 1, 2, 22 and 24, ignore input.
     */
    final void updateKeyInput() {

        System.out.println("KEY IN MENU_KEYUPDATE..............");
        switch (state) {

            case 0:
                break;

            case 4:
                handleTapToStart();
                handleStartKeys();
                break;

            case 3:
                handleSoundChoicePointer();
                handleSoundChoiceKeys();
                break;

            case 21:
                // A pointer release counts as key 53, the shell confirm.
                if (GameDisplay.keyCode == -1000 && MainCanvas.pointerUp) {
                    GameDisplay.keyCode = 53;
                }
                handleShellConfirm();
                break;

            case 11:
                handleExitChoicePointer();
                handleExitQuestionKeys();
                break;

            case 5:
                handleMenuNavigation();
                handleMenuList();
                break;

            case 20:
                handleNickKeys();
                handleNickInputKeys();
                break;

            case 9:
            case 16:
            case 17:
            case 18:
            case 19:
                // -1000 marks a pointer event, so these submenus take either pointer input or key
                // input in one call, never both.
                if (GameDisplay.keyCode == -1000) {
                    nickEditorScreen.handlePointerInput();
                } else {
                    nickEditorScreen.updateKeyInput();
                }
                break;

            case 8:
            case 12:
            case 13:
                if (GameDisplay.keyCode == -1000) {
                    nickEditorScreen.handlePointerInput();
                } else {
                    nickEditorScreen.updateKeyInput();
                }
                break;

            case 7:
                handleExtraItemKeys();
                break;
        }
    }

    /**
     * Lets the pointer choose between the two sound options. A button under the pointer becomes
     * the choice. On release, a button that already was the choice sends 53 to confirm, and the
     * other button sends 52 or 54 for handleSoundChoiceKeys. With no button hit, optionCache,
     * which was just set to the current choice, keeps it unchanged.
     */
    private void handleSoundChoicePointer() {
        // -1000: no key pending, so the pointer picks the option
        if (GameDisplay.keyCode == -1000) {
            optionCache = menuOptionIndex;
            int buttonIndex;
            if ((buttonIndex = MainCanvas.getTopButtonIndex()) == 0) {
                optionCache = buttonIndex;
                if (MainCanvas.pointerUp) {
                    if (menuOptionIndex == 0) {
                        GameDisplay.keyCode = 53;
                    } else {
                        GameDisplay.keyCode = 52;
                    }
                }
            } else if (buttonIndex == 1) {
                optionCache = buttonIndex;
                if (MainCanvas.pointerUp) {
                    if (menuOptionIndex == 1) {
                        GameDisplay.keyCode = 53;
                    } else {
                        GameDisplay.keyCode = 54;
                    }
                }
            } else {
                buttonIndex = optionCache;
            }
            menuOptionIndex = buttonIndex;
        }
    }

    /**
     * In state 4, a pointer release on the screen counts as confirm.
     */
    private static void handleTapToStart() {
        if (MainCanvas.isInScreen()) {
            if (MainCanvas.pointerUp) {
                GameDisplay.keyCode = 53;
            }
        }
    }

    /**
     * Turns taps on the nickname screen into edits or into key codes for handleNickInputKeys.
     * Panel B sends 126 (back), and the save button sends -5 with nickSubmitted set. Setting -5
     * also skips the delete and grid checks below, which run only while keyCode is still -1000.
     */
    private void handleNickKeys() {
        if (MainCanvas.isInPanelB()) {
            if (MainCanvas.pointerUp) {
                GameDisplay.keyCode = 126;
            }
        }
        if (MainCanvas.isInSaveButton()) {
            if (MainCanvas.pointerUp) {
                nickSubmitted = true;
                GameDisplay.keyCode = -5;
            }
        }
        if (GameDisplay.keyCode == -1000) {
            if (MainCanvas.isInDeleteButton()) {
                if (MainCanvas.pointerUp) {
                    // Delete removes the last committed character only when no letter is pending,
                    // and resetNickInput then drops any pending letter. With buffer AB and C
                    // pending, one tap leaves AB and a second tap leaves A.
                    if (nickEditBuffer.length() > 0) {
                        if (pendingLetterTimer == 0) {
                            nickEditBuffer = nickEditBuffer.substring(0, nickEditBuffer.length() - 1);
                        }
                    }
                    resetNickInput();
                }
            }
            // letter grid cells are 19 px wide and 26 px high, starting at (30, 70)
            if (MainCanvas.isInLetterGrid()) {
                // A tap at (90, 100) gives row (100 - 70) / 26 = 1 and column (90 - 30) / 19 = 3,
                // which is M in alphabetGrid.
                gridRow = (MainCanvas.pointerY - 70) / 26;
                gridCol = (MainCanvas.pointerX - 30) / 19;
            }
            if (MainCanvas.isInLetterGrid()) {
                if (MainCanvas.pointerUp) {
                    // Row 2 has only 8 letters, so a release on cell (2, 8) is ignored to stay
                    // inside the array. Other taps go through appendNickChar, which commits at
                    // once when pointerX is not -1.
                    if (((MainCanvas.pointerY - 70) / 26 == 2 && (MainCanvas.pointerX - 30) / 19 == 8)) {
                        return;
                    }
                    appendNickChar(alphabetGrid[(MainCanvas.pointerY - 70) / 26][(MainCanvas.pointerX - 30) / 19]);
                }
            }
        }
    }

    /**
     * Pointer handling for the three-choice options in state 11, with the same hover, confirm and
     * move pattern as handleSoundChoicePointer. exitChoiceCache keeps the current choice when no
     * button is hit.
     */
    private void handleExitChoicePointer() {
        // A panel B release becomes 126, which handleExitQuestionKeys answers by returning to the
        // main menu.
        if (MainCanvas.isInPanelB()) {
            if (MainCanvas.pointerUp) {
                GameDisplay.keyCode = 126;
            }
        }
        int buttonIndex = MainCanvas.getBottomButtonIndex();
        exitChoiceCache = GameData.subSelection;
        if (buttonIndex == 0) {
            exitChoiceCache = buttonIndex;
            if (MainCanvas.pointerUp) {
                if (GameData.subSelection == 0) {
                    GameDisplay.keyCode = 53;
                } else {
                    GameDisplay.keyCode = 52;
                }
            }
        } else if (buttonIndex == 1) {
            exitChoiceCache = buttonIndex;
            if (MainCanvas.pointerUp) {
                if (GameData.subSelection == 1) {
                    GameDisplay.keyCode = 53;
                } else {
                    GameDisplay.keyCode = 54;
                }
            }
        } else {
            buttonIndex = exitChoiceCache;
        }
        GameData.subSelection = buttonIndex;
    }

    /**
     * Acts on list keys only when menuLayout is not 1. Confirm plays a sound and opens what the
     * selected item id asks for. Up and down move the selection, reset the list sprite frames and
     * play a sound.
     */
    private void handleMenuList() {
        if (menuLayout != 1) {
            switch (GameDisplay.keyCode) {

                case -5:
                case 53:
                    GameDisplay.playSound(691, false);
                    switch (menuItems[GameData.menuSelection]) {

                        case 4:
                            // Item 4 depends on saved flags. With no nickname saved (data 2 is 0)
                            // it opens nickname entry in mode 3. With a nickname but data 1 still
                            // 0 it opens the shell confirmation, and only on a pointer release.
                            // Otherwise it goes to screen 14. handleNickInputKeys and
                            // handleShellConfirm set those two flags to 1.
                            if (GameData.getData(2) == 0) {
                                entryMode = 3;
                                setState(20);
                            } else if (GameData.getData(1) == 0) {
                                if (MainCanvas.pointerUp) {
                                    System.out.println("Key_MsTot() keycode FIRE setState( MS_SEND_SHELL ) MAIN_MENU[ShD.menuSelIdx] = SEL_START && ShD.getData(SD_GETMONEY) == 0");
                                    setState(21);
                                }
                            } else {
                                MainCanvas.setScreen(14, false);
                            }
                            break;

                        case 5:
                            // Layout 1 is set first so the list ignores keys while the submenu is
                            // open.
                            setMenuLayout(1);
                            setState(8);
                            break;

                        case 6:
                            setMenuLayout(1);
                            GameData.subSelection = 0;
                            setState(16);
                            break;

                        case 7:
                            setMenuLayout(1);
                            GameData.subSelection = 0;
                            setState(18);
                            break;

                        case 8:
                            setMenuLayout(1);
                            setState(11);
                            break;

                        case 12:
                            // Flags the return so that a MenuScreen built with entryMode 1 skips
                            // its entry sound.
                            GameDisplay.returningFromScreen = true;
                            MainCanvas.setScreen(17, false);
                            break;
                    }
                    // hiddenItemId is not a constant and cannot be a case label, so it is matched
                    // here instead; it opens the extra-item player.
                    if (menuItems[GameData.menuSelection] == hiddenItemId) {
                        setState(7);
                    }
                    break;

                case -2:
                case 56:
                    // GameDisplay.nextIndex and previousIndex step the selection within
                    // menuItems.length entries.
                    GameData.menuSelection = GameDisplay.nextIndex(GameData.menuSelection, menuItems.length);
                    menuSprites.setFrameVisible(1, false);
                    menuSprites.setFrameVisible(2, false);
                    menuSprites.setFrameVisible(3, true);
                    menuSprites.setFrameVisible(4, true);
                    GameDisplay.playSound(692, false);
                    break;

                case -1:
                case 50:
                    GameData.menuSelection = GameDisplay.previousIndex(GameData.menuSelection, menuItems.length);
                    menuSprites.setFrameVisible(1, false);
                    menuSprites.setFrameVisible(2, false);
                    menuSprites.setFrameVisible(3, true);
                    menuSprites.setFrameVisible(4, true);
                    GameDisplay.playSound(692, false);
                    break;
            }
        }
    }

    /**
     * Confirm on the tap-to-start banner starts the reveal animation in state 22.
     */
    private void handleStartKeys() {
        switch (GameDisplay.keyCode) {

            case -5:
            case 53:
                setState(22);
                break;
        }
    }

    /**
     * Key handling for nickname entry. Soft key 1 becomes 126 (back). While letters have focus
     * (subSelection 0), digits 1 to 9 pick a multi-tap key. With subSelection 1, keys 2, 8 and 5
     * are remapped to up, down and fire. The arrow keys then move the grid cursor, fire saves or
     * adds the letter under the cursor, and 126 discards the name.
     */
    private void handleNickInputKeys() {
        if (GameDisplay.getSoftKey() == 1) {
            GameDisplay.keyCode = 126;
        }
        int keyIndex = -1;
        if (GameDisplay.keyCode == 53) {
            if (GameData.subSelection == 1) {
                GameDisplay.keyCode = -5;
            }
        }
        if (GameData.subSelection == 0) {
            switch (GameDisplay.keyCode) {

                case 49:
                    keyIndex = 1;
                    break;

                case 50:
                    keyIndex = 2;
                    break;

                case 51:
                    keyIndex = 3;
                    break;

                case 52:
                    keyIndex = 4;
                    break;

                case 53:
                    keyIndex = 5;
                    break;

                case 54:
                    keyIndex = 6;
                    break;

                case 55:
                    keyIndex = 7;
                    break;

                case 56:
                    keyIndex = 8;
                    break;

                case 57:
                    keyIndex = 9;
                    break;
            }
        } else {
            switch (GameDisplay.keyCode) {

                case 50:
                    GameDisplay.keyCode = -1;
                    break;

                case 56:
                    GameDisplay.keyCode = -2;
                    break;

                case 53:
                    GameDisplay.keyCode = -5;
                    break;
            }
        }
        switch (GameDisplay.keyCode) {

            case -5:
                // A save stores nickText, which includes any pending letter, marks the nickname as
                // saved (data 2 = 1) and returns the cursor to the first cell. Entry mode 4 goes
                // back to the submenu in state 8. Otherwise the shell confirmation opens only when
                // the save came with a pointer release.
                if (nickSubmitted) {
                    GameDisplay.playSound(691, false);
                    GameData.saveNickname(nickText);
                    GameData.setData(2, 1);
                    nickSubmitted = false;
                    gridRow = 0;
                    gridCol = 0;
                    if (entryMode == 4) {
                        setState(8);
                        break;
                    }
                    if (MainCanvas.pointerUp) {
                        System.out.println("Key_Ms_InputNick() keycode FIRE setState( MS_SEND_SHELL )");
                        setState(21);
                    }
                    break;
                } else {
                    // Fire without a save tap adds the letter under the cursor.
                    appendNickChar(alphabetGrid[gridRow][gridCol]);
                    break;
                }
            // Right: column 8 wraps to 0. In row 2, which has 8 letters, column 8 also wraps, so
            // (2, 7) moves to (2, 0).
            case -4:
                ++gridCol;
                if (gridRow == 2 && gridCol == 8) {
                    gridCol = 0;
                    break;
                }
                if (gridCol > 8) {
                    gridCol = 0;
                    break;
                }
                break;
            // Left: (2, 0) wraps to (2, 7), and the other rows wrap from column 0 to 8.
            case -3:
                --gridCol;
                if (gridRow == 2 && gridCol == -1) {
                    gridCol = 7;
                    break;
                }
                if (gridCol < 0) {
                    gridCol = 8;
                    break;
                }
                break;
            // Down: leaving row 1 in column 8 skips the empty (2, 8) and lands on (0, 8); row 2
            // wraps to row 0.
            case -2:
                ++gridRow;
                if (gridRow == 2 && gridCol == 8) {
                    gridRow = 0;
                    break;
                }
                if (gridRow > 2) {
                    gridRow = 0;
                    break;
                }
                break;
            // Up: from row 0 in column 8 the cursor goes to row 1, skipping (2, 8); other columns
            // wrap to row 2.
            case -1:
                --gridRow;
                if (gridRow < 0 && gridCol == 8) {
                    gridRow = 1;
                    break;
                }
                if (gridRow < 0) {
                    gridRow = 2;
                    break;
                }
                break;
            // Back discards both the committed and the pending text. It leaves to state 8 in entry
            // mode 4 and to the main menu otherwise.
            case 126:
                GameDisplay.playSound(690, false);
                nickEditBuffer = "";
                resetNickInput();
                if (entryMode == 4) {
                    setState(8);
                    break;
                }
                setState(5);
                break;
        }
        // repeated presses of the same digit cycle through its letters
        if (keyIndex >= 0) {
            // The same digit again makes the next letter of that key replace the pending one,
            // since appendNickChar rebuilds nickText from the committed buffer. A different digit
            // first commits the pending letter. Pressing 7 five times shows P, Q, R, S, then P
            // again, as (3 + 1) % 4 is 0. After the timer commits a letter, lastKeyIndex is -1, so
            // the same digit starts a new letter.
            if (keyIndex == lastKeyIndex) {
                keyCycleIndex = (keyCycleIndex + 1) % keypadLetters[lastKeyIndex].length;
            } else {
                commitNickInput();
                keyCycleIndex = 0;
            }
            lastKeyIndex = keyIndex;
            appendNickChar(keypadLetters[lastKeyIndex][keyCycleIndex]);
        }
    }

    /**
     * Confirms the shell message, with soft key 2 counting as fire. Confirm marks the message as
     * sent (data 1 = 1), submits 150, the same amount the state 21 text shows, and moves to screen
     * 14.
     */
    private static void handleShellConfirm() {
        if (GameDisplay.getSoftKey() == 2) {
            GameDisplay.keyCode = -5;
        }
        switch (GameDisplay.keyCode) {

            case -5:
            case 53:
                GameDisplay.playSound(691, false);
                GameData.setData(1, 1);
                GameData.submitShell(150);
                MainCanvas.setScreen(14, true);
                break;
        }
    }

    /**
     * Maps soft keys and keys to the action codes that EffectPlayer.handleKey receives on the next
     * update. Soft key 2 acts as fire and soft key 1 as back.
     */
    private void handleExtraItemKeys() {
        if (GameDisplay.getSoftKey() == 2) {
            GameDisplay.keyCode = -5;
        } else if (GameDisplay.getSoftKey() == 1) {
            GameDisplay.keyCode = 126;
        }
        switch (GameDisplay.keyCode) {

            case -5:
            case 53:
                pendingKeyAction = 25;
                break;

            case -4:
            case 54:
                pendingKeyAction = 24;
                break;

            case -3:
            case 52:
                pendingKeyAction = 23;
                break;

            case -2:
            case 56:
                pendingKeyAction = 32;
                break;

            case 126:
                pendingKeyAction = 26;
                break;

            case -1:
            case 50:
                pendingKeyAction = 21;
                break;
        }
    }

    /**
     * Keys for the exit question: soft key 2 confirms and soft key 1 goes back. Left and right
     * cycle the three choices and return, so only confirm on a nonzero choice and back reach
     * setState(5).
     */
    private void handleExitQuestionKeys() {
        if (GameDisplay.getSoftKey() == 2) {
            GameDisplay.keyCode = 53;
        } else if (GameDisplay.getSoftKey() == 1) {
            GameDisplay.keyCode = 126;
        }
        switch (GameDisplay.keyCode) {

            case -5:
            case 53:
                // Confirm exits the app on choice 0. Any other choice falls through to
                // setState(5) below.
                if (state == 11) {
                    if (GameData.subSelection == 0) {
                        MainCanvas.exitApp();
                        return;
                    }
                    break;
                } else {
                    return;
                }
            // Right wraps from 2 to 0, and left wraps from 0 to 2.
            case -4:
            case 54:
                GameDisplay.playSound(692, false);
                ++GameData.subSelection;
                if (GameData.subSelection > 2) {
                    GameData.subSelection = 0;
                    return;
                }
                return;
            case -3:
            case 52:
                GameDisplay.playSound(692, false);
                --GameData.subSelection;
                if (GameData.subSelection < 0) {
                    GameData.subSelection = 2;
                    return;
                }
                return;
            case 126:
                GameDisplay.playSound(690, false);
                if (state == 11) {
                    break;
                }
                return;
            default:
                return;
        }
        setState(5);
    }

    final void paint() {
        // States 6 to 18, other than 7 and 17, get the full background with a panel from
        // contentTop that is contentBottom pixels high. The clip is then reset for the state's own
        // drawing.
        if (state > 5 && state < 19 && state != 17 && state != 7) {
            if (state == 9 || state == 16 || state == 17) {
                paintBackdrop(contentTop, contentBottom);
            } else if (state == 8 || state == 12 || state == 13) {
                paintBackdrop(contentTop, contentBottom);
            } else {
                paintBackdrop(contentTop, contentBottom);
            }
            GameDisplay.graphics.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        }
        switch (state) {

            case 0:
                GameDisplay.graphics.setColor(0xFFFFFF);
                GameDisplay.graphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
                introSprites.drawAnimation(GameDisplay.graphics, 0, GameDisplay.centerX + 8, GameDisplay.centerY, 20);
                // introFrozenAt records the first negative introCounter at which the intro
                // animation reports finished.
                if (introCounter < 0) {
                    if (introSprites.isFinished(0)) {
                        if (introFrozenAt == 0) {
                            introFrozenAt = introCounter;
                        }
                    }
                }
                break;

            case 1:
                GameDisplay.graphics.setColor(0);
                GameDisplay.graphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
                GameDisplay.menuFont.resetStyle();
                GameDisplay.menuFont.setPalette(0);
                // Text 49 is wrapped to the screen width less 40 pixels, starting at y centerY /
                // 4.
                GameDisplay.menuFont.drawWrapped(GameDisplay.graphics, GameDisplay.getString(49), GameDisplay.centerX, GameDisplay.centerY >> 2, GameDisplay.screenWidth - 40, GameDisplay.screenHeight, 3, false);
                break;

            case 2:
                GameDisplay.graphics.setColor(0);
                GameDisplay.graphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
                // The logo is centred on x 120 at y 51, and text 50 starts 10 pixels below it.
                GameDisplay.graphics.drawImage(logoImage, 120 - logoImage.getWidth() / 2, 51, 20);
                GameDisplay.menuFont.resetStyle();
                GameDisplay.menuFont.setPalette(0);
                GameDisplay.menuFont.drawWrapped(GameDisplay.graphics, GameDisplay.getString(50), GameDisplay.centerX, logoImage.getHeight() + 10 + 51, GameDisplay.screenWidth - 5, GameDisplay.screenHeight, 3, false);
                break;

            case 3:
                // Sound question: a panel inset by 40 and 50 pixels, question text 43 at titleY,
                // the two-option widget 40 pixels below it and text 42 at the top.
                paintBackground(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight, false, true);
                GameDisplay.drawPanel(40, 50, GameDisplay.screenWidth - 80, GameDisplay.screenHeight - 100, 2);
                GameDisplay.menuFont.setPalette(2);
                GameDisplay.menuFont.drawText(GameDisplay.graphics, 43, GameDisplay.centerX, titleY, 17);
                GameDisplay.drawChoice(GameDisplay.centerX - (cellWidth >> 1), titleY + 40, cellWidth, menuOptionIndex);
                drawText(42, GameDisplay.centerX, 45);
                break;

            case 4:
                // menuView moves the banner slot each frame. The tap-to-start text blinks, shown
                // for 3 of every 6 frames.
                menuView.update();
                bannerOffset = menuView.getOffset(0);
                paintMenuBackground();
                if (stateTicks % 6 < 3) {
                    GameDisplay.menuFont.drawTextStyled(GameDisplay.graphics, 1, GameDisplay.centerX, GameDisplay.screenHeight - 30, 3, 0);
                    break;
                }
                break;

            case 5:
                paintMainMenu();
                break;

            case 7:
                EffectPlayer.paint(GameDisplay.graphics);
                break;

            case 9:
                nickEditorScreen.paint();
                drawMenuLabel(6);
                break;

            case 8:
            case 12:
            case 13:
                // States 8, 12 and 13 draw their label before the editor content; the others draw
                // it after.
                drawMenuLabel(5);
                nickEditorScreen.paint();
                break;

            case 16:
            case 17:
            case 19:
                nickEditorScreen.paint();
                drawMenuLabel(6);
                break;

            case 18:
                nickEditorScreen.paint();
                drawMenuLabel(7);
                break;

            case 11:
                final String title = TextCatalog.getText(39);
                GameDisplay.menuFont.setPalette(2);
                GameDisplay.menuFont.drawWrapped(GameDisplay.graphics, title, titleX, titleY, 110, 40, 17, false);
                // The choice widget is centred on titleX and drawn cellHeight (95) pixels below
                // the title, at y 215.
                GameDisplay.drawChoice(titleX - (cellWidth >> 1), titleY + cellHeight, cellWidth, GameData.subSelection);
                if (state == 11) {
                    drawMenuLabel(8);
                    break;
                }
                drawMenuLabel(13);
                break;

            case 20:
                if (pointNameImage == null) {
                    try {
                        pointNameImage = Image.createImage("/point_name.png");
                    } catch (Exception ex) {}
                }
                paintBackground(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight, false, true);
                GameDisplay.drawPanel(30, contentTop, 180, contentBottom, 2);
                GameDisplay.menuFont.resetStyle();
                GameDisplay.menuFont.setPalette(0);
                GameDisplay.menuFont.drawWrapped(GameDisplay.graphics, GameDisplay.getString(168), GameDisplay.centerX, contentTop + 20, 170, 60, 17, false);
                // The name box is wide enough for eight underscores plus 40 pixels, matching the
                // 8-character limit. It is centred on the screen, with its text 28 pixels below
                // centerY.
                final int textY = GameDisplay.centerY + 38 - 10;
                final int boxWidth = GameDisplay.textFont.stringWidth("_") * 8 + 40;
                final int boxLeft = GameDisplay.centerX - (boxWidth >> 1);
                final int lineHeight = GameDisplay.textFont.getHeight() + GameDisplay.textFont.glyphs.lineSpacing * 2;
                if (GameData.subSelection == 0) {
                    GameDisplay.fillTranslucentRect(GameDisplay.graphics, 0x60FFFFFF, boxLeft, textY - 5, boxWidth, lineHeight + 10);
                    GameDisplay.textFont.drawStringStyled(GameDisplay.graphics, nickText, GameDisplay.centerX, textY, 17, 1);
                    // The underscore cursor shows only when there is room for another letter and
                    // none is pending. It blinks on for 7 of every 10 frames, while stateTicks %
                    // 10 runs from 3 to 9.
                    if (nickText.length() < 8 && pendingLetterTimer == 0 && stateTicks % 10 > 2) {
                        GameDisplay.textFont.drawStringStyled(GameDisplay.graphics, "_", GameDisplay.centerX + (GameDisplay.textFont.stringWidth(nickText) >> 1), textY, 20, 1);
                    }
                    GameDisplay.drawUnderline(boxLeft, textY + 5, boxWidth, GameDisplay.textFont, false);
                    if (nickText.trim().length() > 0) {
                        // The Save and Delete buttons appear only once the name has a non-blank
                        // character. The lower one sits at contentTop + contentBottom - 40, which
                        // is 22 + 260 - 40 = 242, the top of deleteButtonY.
                        drawNickButtons(GameDisplay.centerX, 214, contentTop + contentBottom - 20 - 20);
                        GameDisplay.menuFont.drawStringStyled(GameDisplay.graphics, GameDisplay.getString(46), GameDisplay.centerX, 214 + 5, 17, 1);
                        GameDisplay.menuFont.drawStringStyled(GameDisplay.graphics, GameDisplay.getString(169), GameDisplay.centerX, contentTop + contentBottom - 20 - 15, 17, 1);
                    }
                } else {
                    GameDisplay.textFont.drawString(GameDisplay.graphics, nickText, GameDisplay.centerX, textY, 17);
                    // With subSelection 1, the name is drawn plain and a highlighted button with
                    // text 48 replaces the two buttons.
                    GameDisplay.drawButtonBack(GameDisplay.centerX, 214 + 5, GameDisplay.getString(48), GameDisplay.menuFont, true);
                    GameDisplay.menuFont.drawStringStyled(GameDisplay.graphics, GameDisplay.getString(48), GameDisplay.centerX, 214 + 5, 17, 2);
                }
                GameDisplay.graphics.drawImage(pointNameImage, 35, 70, 0);
                drawCursor(GameDisplay.graphics);
                break;

            case 21:
                // Shell message panel: 30 pixels in from each side and 50 from the top and bottom.
                // Text 33 is formatted with 150, and a wait icon sits 15 pixels inside the
                // bottom-right corner.
                final int panelWidth = GameDisplay.screenWidth - 60;
                final int panelHeight = GameDisplay.screenHeight - 100;
                paintBackground(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight, false, true);
                GameDisplay.drawPanel(30, 50, panelWidth, panelHeight, 2);
                final String message = TextCatalog.format(TextCatalog.getText(33), 150);
                GameDisplay.menuFont.setPalette(2);
                GameDisplay.menuFont.drawWrapped(GameDisplay.graphics, message, GameDisplay.centerX, 90, panelWidth - 10, panelHeight - 10, 17, false);
                GameDisplay.drawWaitIcon(30 + panelWidth - 15, 50 + panelHeight - 15);
                break;

            case 22:
                // the background slides in over the logo, then the title drops to its place
                final int revealHeight = GameDisplay.interpolate(stateTicks, 15, GameDisplay.screenHeight / 15, GameDisplay.screenHeight);
                // The rows above revealHeight are clipped to show the menu background, and the
                // rest of the 320-pixel screen still shows the logo frame.
                GameDisplay.graphics.setClip(0, 0, GameDisplay.screenWidth, revealHeight);
                paintBackground(0, 0, GameDisplay.screenWidth, revealHeight, false, true);
                GameDisplay.graphics.setClip(0, revealHeight, GameDisplay.screenWidth, 320 - revealHeight);
                logoSprites.drawFrame(GameDisplay.graphics, 0, 0, 0, 0);
                GameDisplay.graphics.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
                // The title's interpolated top starts at -23 - 92 = -115, above the screen, and
                // ends at 57, where paintMainMenu draws the title.
                final int titleTop = GameDisplay.interpolate(stateTicks, 15, -23 - 92, 57);
                titleSprites.paintFrame(GameDisplay.graphics, 0, GameDisplay.centerX, titleTop);
                // The reveal ends inside paint: after 15 ticks the logo sprites are released and
                // the menu opens without its entry sound.
                if (stateTicks > 15) {
                    logoSprites.data.release();
                    logoSprites = null;
                    skipMenuSound = true;
                    setState(5);
                    break;
                }
                break;

            case 24:
                if (InstructionPainter.paint(GameDisplay.graphics, 240, 320)) {
                    System.out.println("paint INSTRUCTION_SCREEN");
                }
                // The instruction screen returns early, so no soft keys are drawn over it.
                return;
        }
        // Soft keys are drawn for the states showsSoftKeys allows, unless
        // DebugFlags.softKeysHidden is set; the main menu draws its own in paintMainMenu.
        if (showsSoftKeys(state)) {
            if (!DebugFlags.softKeysHidden) {
                GameDisplay.drawSoftKeys();
            }
        }
    }

    /**
     * Draws the Save (upperY) and Delete (lowerY) button frames centred on centerX. The pressed
     * frame 14 goes over whichever button the pointer is down or moving on.
     */
    private static void drawNickButtons(final int centerX, final int upperY, final int lowerY) {
        final int buttonX = centerX - GameDisplay.uiSprites.frameWidth(13) / 2;
        GameDisplay.uiSprites.paintFrame(GameDisplay.graphics, 13, buttonX, upperY);
        GameDisplay.uiSprites.paintFrame(GameDisplay.graphics, 13, buttonX, lowerY);
        if ((MainCanvas.pointerDown || MainCanvas.pointerMoved) && MainCanvas.isInSaveButton()) {
            GameDisplay.uiSprites.paintFrame(GameDisplay.graphics, 14, buttonX, upperY);
        }
        if ((MainCanvas.pointerDown || MainCanvas.pointerMoved) && MainCanvas.isInDeleteButton()) {
            GameDisplay.uiSprites.paintFrame(GameDisplay.graphics, 14, buttonX, lowerY);
        }
    }

    /**
     * Outlines the cell at (gridRow, gridCol) with a 17 by 23 box. x is gridLeft + gridCol * 17
     * plus an extra offset that grows by column group: 2, 5, 10 and 15 in rows 0 and 1, and 3, 8
     * and 15 in row 2. y adds 4 in row 1 and 9 in row 2. For example, cell (1, 4) gives x = 34 +
     * 68 + 10 = 112 and y = 68 + 23 + 4 = 95.
     */
    private void drawCursor(final Graphics graphics) {
        System.out.println("aaaaaaaaaaaaaaaa");
        graphics.setColor(0xFFFFFF);
        if (gridCol <= 8 && gridRow <= 1) {
            if (gridCol <= 2 && gridRow <= 1) {
                graphics.drawRect(gridLeft + gridCol * cellStepX + ((gridCol > 0) ? 2 : 0), gridTop + gridRow * cellStepY + ((gridRow > 0) ? 4 : 0), cellStepX, cellStepY);
            } else if (gridCol <= 3 && gridRow <= 1) {
                graphics.drawRect(gridLeft + gridCol * cellStepX + ((gridCol > 0) ? 5 : 0), gridTop + gridRow * cellStepY + ((gridRow > 0) ? 4 : 0), cellStepX, cellStepY);
            } else if (gridCol <= 5 && gridRow <= 1) {
                graphics.drawRect(gridLeft + gridCol * cellStepX + ((gridCol > 0) ? 10 : 0), gridTop + gridRow * cellStepY + ((gridRow > 0) ? 4 : 0), cellStepX, cellStepY);
            } else if (gridCol > 5 && gridRow <= 1) {
                graphics.drawRect(gridLeft + gridCol * cellStepX + ((gridCol > 0) ? 15 : 0), gridTop + gridRow * cellStepY + ((gridRow > 0) ? 4 : 0), cellStepX, cellStepY);
            }
        } else if (gridCol > 8 && gridRow <= 1) {
            // Columns past 8 are drawn at column 8, and in row 2, columns past 7 are drawn at
            // column 7.
            graphics.drawRect(gridLeft + 8 * cellStepX + 15, gridTop + gridRow * cellStepY + ((gridRow > 0) ? 4 : 0), cellStepX, cellStepY);
        } else if (gridRow > 1 && gridCol > 7) {
            graphics.drawRect(gridLeft + 7 * cellStepX + 15, gridTop + gridRow * cellStepY + ((gridRow > 0) ? 9 : 0), cellStepX, cellStepY);
        } else if (gridRow > 1 && gridCol <= 7) {
            if (gridRow == 2 && gridCol <= 3) {
                graphics.drawRect(gridLeft + gridCol * cellStepX + ((gridCol > 0) ? 3 : 0), gridTop + gridRow * cellStepY + ((gridRow > 0) ? 9 : 0), cellStepX, cellStepY);
            } else if (gridRow == 2 && gridCol <= 4) {
                graphics.drawRect(gridLeft + gridCol * cellStepX + ((gridCol > 0) ? 8 : 0), gridTop + gridRow * cellStepY + ((gridRow > 0) ? 9 : 0), cellStepX, cellStepY);
            } else if (gridRow == 2 && gridCol > 4) {
                graphics.drawRect(gridLeft + gridCol * cellStepX + ((gridCol > 0) ? 15 : 0), gridTop + gridRow * cellStepY + ((gridRow > 0) ? 9 : 0), cellStepX, cellStepY);
            }
        }
    }

    /**
     * False for the intro, timed text, instruction, sound, tap-to-start, main menu and extra-item
     * states.
     */
    private static boolean showsSoftKeys(final int stateId) {
        return stateId != 0 && stateId != 1 && stateId != 2 && stateId != 24 && stateId != 7 && stateId != 3 && stateId != 4 && stateId != 5;
    }

    /**
     * Draws the tap-to-start scene and needs logoSprites and titleSprites loaded, as they are
     * after intro step 6. bufferState is -1 right after the spare image is created, so the first
     * call fills the buffer. Afterwards each frame copies the buffer and draws the title once more
     * on top.
     */
    private void paintMenuBackground() {
        // the static background is drawn into the spare buffer only once
        if (MainCanvas.bufferState != 1) {
            logoSprites.drawFrame(MainCanvas.spareGraphics, 2, 0, 0, 0);
            logoSprites.drawFrame(MainCanvas.spareGraphics, 3, 0, 160, 0);
            titleSprites.paintFrame(MainCanvas.spareGraphics, 0, GameDisplay.centerX, 57);
            MainCanvas.bufferState = 1;
        }
        GameDisplay.drawBackBuffer(GameDisplay.graphics, 0, 0, 0, 0, 240, 320, false, 240, 320);
        titleSprites.paintFrame(GameDisplay.graphics, 0, GameDisplay.centerX, 57);
    }

    /**
     * Draws text labelId centred near the top of the screen, at y 13.
     */
    private static void drawMenuLabel(final int labelId) {
        GameDisplay.textFont.drawText(GameDisplay.graphics, labelId, GameDisplay.centerX, 13, 17);
    }

    private static void drawText(final int textId, final int x, final int y) {
        GameDisplay.textFont.drawText(GameDisplay.graphics, textId, x, y, 17);
    }

    /**
     * Main menu frame: background, title at y 57, four list rows from y 180 spaced 28 pixels
     * apart, and the menu soft keys.
     */
    private void paintMainMenu() {
        paintBackground(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight, false, true);
        titleSprites.paintFrame(GameDisplay.graphics, 0, GameDisplay.centerX, 57);
        drawMenuList(120, 180, 28);
        GameDisplay.drawMenuSoftKeys();
    }

    /**
     * Fills the 240 by 320 screen with the background and draws a style-0 panel starting at y top
     * and height pixels high.
     */
    private void paintBackdrop(final int top, final int height) {
        paintBackground(0, 0, 240, 320, false, true);
        GameDisplay.drawPanel(0, top, 240, height, 0);
    }

    /**
     * Draws four rows of menuItems from scrollOffset, moving scrollOffset by at most one row per
     * call to bring the selection into view. For 7 items with the selection on 5 and scrollOffset
     * 0, successive calls raise it to 1 and then 2, where 5 - 2 = 3 lies inside the four rows. The
     * list needs at least four entries.
     */
    private void drawMenuList(final int centerX, final int top, final int rowHeight) {
        final int selected = GameData.menuSelection;
        if (GameData.menuSelection < scrollOffset && scrollOffset > 0) {
            --scrollOffset;
        } else if (GameData.menuSelection - scrollOffset >= 4 && scrollOffset < menuItems.length - 4) {
            ++scrollOffset;
        }
        GameDisplay.textFont.setPalette(0);
        for (int i = 0; i < 4; ++i) {
            drawMenuItemFrame(centerX - 85, top + i * rowHeight - 3, false);
            final int itemIndex = i + scrollOffset;
            if (itemIndex == selected) {
                drawMenuItemFrame(centerX - 85, top + i * rowHeight - 3, true);
                int clipWidth = 0;
                if (menuItems[itemIndex] == hiddenItemId) {
                    clipWidth = 140;
                } else {
                    clipWidth = GameDisplay.textFont.textWidth(menuItems[itemIndex]) - 20;
                }
                GameDisplay.graphics.setClip(GameDisplay.screenWidth - clipWidth >> 1, 0, clipWidth, 320);
                GameDisplay.graphics.setClip(0, 0, 240, 320);
            }
            if (menuItems[itemIndex] == hiddenItemId) {
                // this entry scrolls as a ticker
                GameDisplay.graphics.setClip(40, 0, 160, 320);
                // The hidden entry scrolls left 2 pixels per frame inside a clip from x 40 to 200.
                // Once 40 - scrollX exceeds the text width, for example below -60 for 100-pixel
                // text, it restarts at x 200.
                GameDisplay.textFont.drawText(GameDisplay.graphics, menuItems[itemIndex], scrollX, top + i * rowHeight - 3, 20);
                --scrollX;
                --scrollX;
                int textWidth = GameDisplay.textFont.textWidth(menuItems[itemIndex]);
                if (40 - scrollX > textWidth) {
                    scrollX = 200;
                }
                GameDisplay.graphics.setClip(0, 0, 240, 320);
            } else {
                GameDisplay.textFont.drawText(GameDisplay.graphics, menuItems[itemIndex], centerX, top + i * rowHeight - 3, 17);
            }
            // The media image is loaded on first use and drawn mediaOffsetX pixels right of the
            // list centre; any exception from loading or drawing is swallowed.
            if (menuItems[itemIndex] == hiddenItemId) {
                try {
                    if (mediaImage == null) {
                        mediaImage = Image.createImage("/new_med_right.png");
                    }
                    EffectPlayer.drawImage(GameDisplay.graphics, mediaImage, centerX + mediaOffsetX, top + i * rowHeight - 3, 0);
                } catch (Exception ex) {}
            }
        }
        // With the defaults (top 180, row 28), the arrows land at y 158 and 293, within the ranges
        // in upArrowBarY and downArrowBarY.
        if (scrollOffset >= 0) {
            drawUpArrow(GameDisplay.graphics, centerX, top - (rowHeight >> 1) - 8);
        }
        if (scrollOffset <= 3) {
            drawDownArrow(GameDisplay.graphics, centerX, top + rowHeight * 4 - (rowHeight >> 1) + 7 + 8);
        }
    }

    /**
     * A row frame is made of two sprite halves, frames 31 and 32, or 33 and 34 when selected; the
     * second half is drawn 33 pixels right of the first.
     */
    private static void drawMenuItemFrame(final int x, final int y, final boolean selected) {
        final int frame = selected ? 33 : 31;
        final int left = x + 4;
        GameDisplay.uiSprites.paintFrame(GameDisplay.graphics, frame, left, y - 2);
        GameDisplay.uiSprites.paintFrame(GameDisplay.graphics, frame + 1, left + 33, y - 2);
    }

    /**
     * Scrolls the list by one row for each 20 pixels dragged, keeping scrollOffset between 0 and
     * 2. After a step, pointerY is moved to dragY so the next step needs another 20 pixels. For
     * example, pointerY 200 and dragY 175 differ by 25 and raise scrollOffset by one. A swipe
     * result of 0 means no swipe; 20 and any other value pick opposite directions.
     */
    static void scrollMenuByDrag() {
        int swipe;
        if ((swipe = MainCanvas.getSwipeResult(2, MainCanvas.dragY, MainCanvas.prevDragY)) == 0) {
            return;
        }
        if (swipe == 20) {
            if (scrollOffset == 2) {
                return;
            }
            if (MainCanvas.pointerY - MainCanvas.dragY > 20) {
                ++scrollOffset;
                MainCanvas.pointerY = MainCanvas.dragY;
                MainCanvas.pointerMoved = true;
            }
        } else {
            if (scrollOffset == 0) {
                return;
            }
            if (MainCanvas.dragY - MainCanvas.pointerY > 20) {
                --scrollOffset;
                MainCanvas.pointerY = MainCanvas.dragY;
                MainCanvas.pointerMoved = true;
            }
        }
    }

    /**
     * Pointer handling for the main menu. Panels B and C send -7 and -6 on release. The arrow bars
     * show a pressed arrow while held and send 50 or 56 on release. In the list, hovering a row
     * selects scrollOffset plus that row with a sound, and releasing on the row that is already
     * selected sends 53, which handleMenuList then confirms.
     */
    private void handleMenuNavigation() {
        if (MainCanvas.isInPanelB()) {
            if (MainCanvas.pointerUp) {
                GameDisplay.keyCode = -7;
            }
        } else if (MainCanvas.isInPanelC()) {
            if (MainCanvas.pointerUp) {
                GameDisplay.keyCode = -6;
            }
        }
        if (MainCanvas.isInUpArrowBar()) {
            if (MainCanvas.pointerUp) {
                GameScreen.releaseArrows();
                GameDisplay.keyCode = 50;
            } else {
                GameScreen.pressUpArrow();
            }
        } else if (MainCanvas.isInDownArrowBar()) {
            if (MainCanvas.pointerUp) {
                GameScreen.releaseArrows();
                GameDisplay.keyCode = 56;
            } else {
                GameScreen.pressDownArrow();
            }
        } else {
            GameScreen.releaseArrows();
        }
        if (!MainCanvas.isInMenuList()) {
            return;
        }
        int selection = 0;
        if (MainCanvas.isOnAnyMenuRow()) {
            selection = scrollOffset + MainCanvas.findMenuRow();
        } else {
            selection = GameData.menuSelection;
        }
        if (GameData.menuSelection != selection) {
            GameData.menuSelection = selection;
            menuSprites.setFrameVisible(1, false);
            menuSprites.setFrameVisible(2, false);
            GameDisplay.playSound(692, false);
        } else {
            menuSprites.setFrameVisible(1, false);
            menuSprites.setFrameVisible(2, false);
            if (MainCanvas.pointerUp) {
                GameDisplay.keyCode = 53;
            }
        }
    }

    /**
     * Option 0 turns sound on and option 1 turns it off; either way the tap-to-start banner opens
     * next.
     */
    private void handleSoundChoiceKeys() {
        switch (GameDisplay.keyCode) {

            case -5:
            case 53:
                if (menuOptionIndex == 1) {
                    GameDisplay.setSoundEnabled(false);
                } else {
                    GameDisplay.setSoundEnabled(true);
                }
                setState(4);
                break;

            case -4:
            case 54:
                menuOptionIndex = GameDisplay.nextIndex(menuOptionIndex, 2);
                break;

            case -3:
            case 52:
                menuOptionIndex = GameDisplay.previousIndex(menuOptionIndex, 2);
                break;
        }
    }

    /**
     * Drops any pending letter: nickText falls back to the committed buffer, and lastKeyIndex -1
     * makes the next digit start a new letter.
     */
    private static void resetNickInput() {
        pendingLetterTimer = 0;
        lastKeyIndex = -1;
        keyCycleIndex = 0;
        nickText = nickEditBuffer;
    }

    /**
     * Keeps the pending letter by making the shown text the committed buffer, then clears the
     * pending state.
     */
    private static void commitNickInput() {
        nickEditBuffer = nickText;
        resetNickInput();
    }

    /**
     * The limit of 8 is checked against the committed buffer, so the shown text never exceeds 8
     * characters. When full, the character is dropped. The 15 frames of pendingLetterTimer are the
     * window for cycling letters on the same key.
     */
    private static void appendNickChar(final char c) {
        if (nickEditBuffer.length() < 8) {
            pendingLetterTimer = 15;
            nickText = nickEditBuffer + c;
            if (MainCanvas.pointerX != -1) {
                commitNickInput();
            }
        }
    }

    /**
     * Id of the menu entry that opens the extra-item player; the constructor leaves it out of
     * menuItems when the extra item is disabled.
     */
    static int hiddenItemId = 9;
    /**
     * Built once by the first constructor. The ids pick actions in handleMenuList and are passed
     * as text ids to drawText and textWidth in drawMenuList.
     */
    static int[] menuItems = null;
    static int[] menuIdList = {4, 12, 9, 5, 6, 7, 8};
    /**
     * Minimum times on MainCanvas.totalFrameTime for the loading intro, state 1 and state 2.
     */
    static long intro0Delay = 3200L;
    static long intro1Delay = 3000L;
    static long intro2Delay = 3000L;
    static char[][] keypadLetters;
    static char[][] alphabetGrid;
    static final int[] topButtonsY = {172, 197};
    static final int[] bottomButtonsY = {205, 233};
    // Save and Delete: the 100x22 button frames drawNickButtons draws from x 70 at y 214 and 242.
    static final int[] saveButtonY = {214, 235};
    static final int[] upArrowBarY = {139, 164};
    static final int[] downArrowBarY = {287, 313};
    static final int[] topLeftButtonX = {151, 178, 207, 235};
    static final int[] rangeL = {215, 240};
    static final int[] rangeM = {72, 108};
    static final int[] arrowBarX = {134, 166};
    static final int[] topRightButtonX = {51, 114};
    // The tops of the four visible menu rows, which drawMenuList draws 28 pixels apart from y 175.
    static final int[] menuRowTops = {175, 203, 231, 259};
    static final int[] rangeK = {168, 198, 227, 254};
    static final int[] bottomRightButtonX = {210, 240};
    static final int[] saveButtonX = {70, 169};
    static final int[] deleteButtonX = {70, 169};
    static final int[] deleteButtonY = {242, 263};
    static final int[][] rowBounds = {{87, 153}, {63, 176}, {63, 176}, {78, 162}, {97, 143}, {90, 151}, {98, 141}};
    static final int[] bottomLeftButtonX = {46, 109};
    static final int[] bandC = {125, 189};
    static final int[] bandD = {105, 135};
    static final int[] bandE = {95, 145};
    static final int[] bandF = {240, 262};
    /**
     * Horizontal offset of the media image from the list centre, giving 120 + 84 = 204 in the main
     * menu.
     */
    static int mediaOffsetX = 84;
    /**
     * Sound question choice: 0 means sound on and 1 means off.
     */
    static int menuOptionIndex = 0;
    int bannerOffset;
    int frameCounter;
    /**
     * Stays 0 until the first setMenuLayout; handleMenuList acts in any layout other than 1.
     */
    static int menuLayout = 0;
    static long introStartTime = 0L;
    static long logoStartTime = 0L;
    static long instructionStartTime = 0L;
    int bannerY;
    /**
     * Set by a tap on the save button, so the following -5 saves the name rather than adding a
     * letter.
     */
    boolean nickSubmitted;
    int optionCache;
    int exitChoiceCache;
    /**
     * Committed nickname characters. nickText is what is shown: the buffer plus at most one
     * pending letter.
     */
    static String nickEditBuffer = "";
    static String nickText = "";
    /**
     * Digit of the pending letter, or -1 when none; keyCycleIndex is that letter's position in
     * keypadLetters.
     */
    static int lastKeyIndex = 0;
    static int keyCycleIndex = 0;
    /**
     * Frames left before the pending letter commits; 0 means none is pending.
     */
    static int pendingLetterTimer = 0;
    /**
     * Chosen by the caller before construction; handleMenuList sets 3 when start needs a nickname.
     * In mode 4, saving or leaving the nickname screen returns to state 8.
     */
    static int entryMode = 0;
    static int pauseRequest;

    static {
        // keypadLetters is indexed by digit, and handleNickInputKeys produces indexes 1 to 9.
        // alphabetGrid rows hold 9, 9 and 8 letters, which is why cell (2, 8) is skipped.
        keypadLetters = new char[][]{{' '}, {'.', ',', '-'}, {'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'}, {'J', 'K', 'L'}, {'M', 'N', 'O'}, {'P', 'Q', 'R', 'S'}, {'T', 'U', 'V'}, {'W', 'X', 'Y', 'Z'}};
        alphabetGrid = new char[][]{{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'}, {'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R'}, {'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'}};
    }
}
