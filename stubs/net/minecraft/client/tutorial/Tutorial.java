// Stand-in for Minecraft's Tutorial: keeps the tutorial step (no hints are shown here).
package net.minecraft.client.tutorial;

public class Tutorial {
    private TutorialSteps step = TutorialSteps.MOVEMENT;

    public void setStep(TutorialSteps step) {
        this.step = step;
    }
}
